/*
 * Wraps another ListAdapter and inserts titled header rows at chosen positions, translating every
 * row index between the combined list and the wrapped one. setSections converts each header's
 * position in the wrapped data into its row in the combined list and keys the headers by that row.
 * The query methods then check whether a row is a header: if it is, they answer for the header,
 * and otherwise they subtract the headers above it and delegate. A data observer on the wrapped
 * adapter hides everything while the wrapped data is invalid, and shows headers again on change
 * when the wrapped adapter is non-empty.
 */
package com.welritor.rhealth.library.ui.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;

import java.util.Arrays;
import java.util.Comparator;

public class SectionedListAdapter extends BaseAdapter {

    private Context context;
    private boolean showHeaders = true;
    /**
     * Keyed by adjusted row. SparseArray keeps its keys in ascending order, which the loop in
     * wrappedPosition relies on.
     */
    private SparseArray<Section> sections = new SparseArray<Section>();
    private int headerPaddingLeft = 0;
    private int headerPaddingTop = 0;
    private int headerPaddingRight = 0;
    private int headerPaddingBottom = 0;

    protected ListAdapter wrappedAdapter;

    public SectionedListAdapter(Context context, ListAdapter wrapped) {
        this.context = context;
        this.wrappedAdapter = wrapped;
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                showHeaders = !wrappedAdapter.isEmpty();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                showHeaders = false;
                notifyDataSetInvalidated();
            }
        });
    }

    public static class Section {
        public int rawPosition;
        public CharSequence title;
        /**
         * Raw position plus the number of headers sorted before this one. It is filled in by
         * setSections.
         */
        public int adjustedPosition;

        public Section(int rawPositon, CharSequence title) {
            this.rawPosition = rawPositon;
            this.title = title;
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled per row, which is how headers become
        // unclickable.
        return false;
    }

    public boolean isHeaderPosition(int position) {
        return sections.get(position) != null;
    }

    /**
     * Returns -1 for a header row. Otherwise it subtracts one for each header at or above the row.
     * With headers at rows 0 and 4, row 5 maps to 5 - 2 = 3.
     */
    public int wrappedPosition(int position) {
        if (isHeaderPosition(position))
            return -1;
        int delta = 0;
        for (int index = 0; index < sections.size(); index++) {
            if (sections.valueAt(index).adjustedPosition <= position) {
                delta--;
            } else {
                break;
            }
        }
        return position + delta;
    }

    public void setHeaderPadding(int left, int top, int right, int bottom) {
        headerPaddingLeft = left;
        headerPaddingTop = top;
        headerPaddingRight = right;
        headerPaddingBottom = bottom;
    }

    /**
     * Sorts the caller's array in place and overwrites each Section's adjustedPosition. Raw
     * positions 0 and 3 become rows 0 and 4, because the first header pushes later rows down by
     * one. Two sections with the same raw position land on consecutive rows.
     */
    public void setSections(Section[] sections) {
        this.sections.clear();

        Arrays.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section section, Section section1) {
                return (section.rawPosition == section1.rawPosition) ? 0 : (section.rawPosition < section1.rawPosition) ? -1 : 1;
            }
        });

        int offset = 0;
        for (Section section : sections) {
            section.adjustedPosition = section.rawPosition + offset;
            // The sort makes keys arrive in ascending order, so append can add each one at the
            // end.
            this.sections.append(section.adjustedPosition, section);
            offset++;
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // While showHeaders is false, after invalidation or a change that left the wrapped adapter
        // empty, the list shows no rows at all.
        return (showHeaders) ? wrappedAdapter.getCount() + sections.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return isHeaderPosition(i) ? sections.get(i) : wrappedAdapter.getItem(wrappedPosition(i));
    }

    @Override
    public long getItemId(int i) {
        // Header ids count down from Integer.MAX_VALUE by the header's index, so they stay
        // distinct from one another.
        return isHeaderPosition(i) ? Integer.MAX_VALUE - sections.indexOfKey(i) : wrappedAdapter.getItemId(wrappedPosition(i));
    }

    @Override
    public int getItemViewType(int i) {
        // Headers take the one extra view type added in getViewTypeCount. ListView therefore only
        // hands header rows a recycled header view, which keeps the TextView cast safe.
        return isHeaderPosition(i) ? getViewTypeCount() - 1 : wrappedAdapter.getItemViewType(wrappedPosition(i));
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (isHeaderPosition(i)) {
            TextView view = (convertView == null) ? new TextView(context) : (TextView) convertView;
            view.setBackgroundColor(0xfff0f0f0);
            view.setTextColor(0xff212121);
            view.setText(sections.get(i).title);

            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            // Header padding is stored in dp and converted to pixels on each bind.
            view.setPadding(AndroidUtilities.dp(headerPaddingLeft),
                    AndroidUtilities.dp(headerPaddingTop),
                    AndroidUtilities.dp(headerPaddingRight),
                    AndroidUtilities.dp(headerPaddingBottom));

            return view;
        } else {
            return wrappedAdapter.getView(wrappedPosition(i), convertView, viewGroup);
        }
    }

    @Override
    public int getViewTypeCount() {
        return wrappedAdapter.getViewTypeCount() + 1;
    }

    @Override
    public boolean hasStableIds() {
        return wrappedAdapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return wrappedAdapter.isEmpty();
    }

    @Override
    public boolean isEnabled(int position) {
        // A section header is never enabled
        return (isHeaderPosition(position)) ? false : wrappedAdapter.isEnabled(wrappedPosition(position));
    }
}
