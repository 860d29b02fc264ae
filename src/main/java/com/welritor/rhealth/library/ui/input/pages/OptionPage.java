/*
 * Single-choice page: the template's option strings are copied into items and shown in a ListView,
 * where a tap moves selectedIndex and redraws so only that row is marked. setParams and onShow
 * both reset the choice to the first row. onNextPressed asks the template for the option at
 * selectedIndex and returns it through onGoBack. The adapter reports itemCount, which only
 * resetSelection refreshes, so the list matches items only after that call.
 */
package com.welritor.rhealth.library.ui.input.pages;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.input.cells.TextSelectCell;
import com.welritor.android.ui.input.pages.PageDelegate;
import com.welritor.android.ui.input.template.IPageTemplate;
import com.welritor.rhealth.library.ui.input.page.OptionInputPage;

import java.util.ArrayList;
import java.util.List;

public class OptionPage extends BaseInputPage<OptionInputPage> {

    /**
     * Filled only by setParams and read by the adapter by position.
     */
    private final List<CharSequence> items = new ArrayList<>();
    private TextView titleView;
    private ListView listView;
    private OptionAdapter adapter;
    /**
     * Starts at row 0, so next with no tap returns the first option.
     */
    private int selectedIndex = 0;
    /**
     * Copy of items.size() that the adapter reports as its count.
     */
    private int itemCount;

    public OptionPage(Context context, PageDelegate delegate) {
        super(context, delegate);
        titleView = new TextView(context);
        titleView.setTextColor(0xff757575);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(titleView, LayoutHelper.createLinear(-1, -2, 24, 16, 24, 8));

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        addView(contentLayout, LayoutHelper.createLinear(-1, -1, 8, 8, 8, 8));

        listView = new ListView(context);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        contentLayout.addView(listView, LayoutHelper.createLinear(-1, -1));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Redraws every row so the old row loses its mark and the new one gains it.
                selectedIndex = position;
                adapter.notifyDataSetChanged();
            }
        });
        adapter = new OptionAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void onLeavePage() {

    }

    @Override
    public void onNextPressed() {
        int index = selectedIndex;
        // The result comes from the template's getOption at the same index, not from items.
        onGoBack(createResultBundle(pageTemplate.getOption(index)));
    }

    @Override
    public void onShow() {
        // Each time the page is shown, the choice goes back to row 0 and the list scrolls to the
        // top.
        resetSelection();
        listView.smoothScrollToPosition(0);
    }

    @Override
    public void setParams(IPageTemplate pageTemplate, int index, Bundle bundle) {
        super.setParams(pageTemplate, index, bundle);
        CharSequence title = this.pageTemplate.getDescription();
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        boolean required = this.pageTemplate.isMandatory();
        if (required) {
            stringBuilder.append("*此项为必录项");
            stringBuilder.append(" ");
        }
        boolean visible = required || !TextUtils.isEmpty(title);
        if (visible) {
            stringBuilder.append(TextUtils.isEmpty(title) ? "" : title);
        }
        titleView.setText(stringBuilder);
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The template is cast to OptionInputPage to read its options; a null list leaves items
        // empty, so the list shows nothing and reports count 0.
        List<String> options = ((OptionInputPage) this.pageTemplate).getOptions();
        items.clear();
        if (options != null) {
            for (String option : options) {
                items.add(option);
            }
        }
        resetSelection();
    }

    @Override
    public void setParams(IPageTemplate pageTemplate, Bundle bundle) {
        setParams(pageTemplate, 0, bundle);
    }

    /**
     * Resets the choice to row 0 and copies items.size() into itemCount before notifying; for
     * example, three options give count 3 with the first row marked.
     */
    private void resetSelection() {
        selectedIndex = 0;
        int itemCount = 0;
        itemCount += items.size();
        this.itemCount = itemCount;
        adapter.notifyDataSetChanged();
    }

    class OptionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return itemCount;
        }

        @Override
        public CharSequence getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new TextSelectCell is made only when the ListView passes no recycled view;
            // otherwise the old cell is rebound.
            View cell = convertView;
            if (cell == null) {
                cell = new TextSelectCell(getContext());
                cell.setBackgroundColor(0xffffffff);
            }
            TextSelectCell textSelectCell = (TextSelectCell) cell;
            CharSequence item = getItem(position);
            // The second argument marks only the row equal to selectedIndex.
            textSelectCell.setValue(item, position == selectedIndex, true);
            return cell;
        }
    }
}
