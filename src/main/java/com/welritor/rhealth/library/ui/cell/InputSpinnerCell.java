/*
 * Turns the select cell into a drop-down. The row shows a drop-down arrow, and a tap opens a modal
 * list popup anchored to the row instead of calling the delegate. Picking an entry stores its
 * position, shows its label as the value and closes the popup. getValue returns the option at the
 * stored position. The popup is built on the first tap, reused afterwards, and dismissed when the
 * cell leaves the window.
 */
package com.welritor.rhealth.library.ui.cell;

import android.content.Context;
import android.support.v7.widget.ListPopupWindow;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.welritor.rhealth.library.LibraryDrawables;
import com.welritor.rhealth.library.ui.adapter.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

public class InputSpinnerCell extends InputSelectCell {

    private ListPopupWindow popup;

    private int selectedIndex = 0;
    private SpinnerAdapter adapter;
    private List<SpinnerAdapter.OptionItem> items = new ArrayList<>();

    public InputSpinnerCell(Context context) {
        super(context);
        init(context);
    }

    public InputSpinnerCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InputSpinnerCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        setAction(LibraryDrawables.ic_arrow_drop_down_black_24dp);

        // Created up front so setItems and getValue work before any popup exists.
        adapter = new SpinnerAdapter<>(context);
    }

    private void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    private void showPopup() {
        if (popup == null) {
            popup = new ListPopupWindow(getContext());
            popup.setAdapter(adapter);
            popup.setWidth(ListPopupWindow.WRAP_CONTENT);
            popup.setHeight(ListPopupWindow.WRAP_CONTENT);
            // Anchored to the inherited clickable value row.
            popup.setAnchorView(container);
            popup.setModal(true);
            popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    selectedIndex = position;
                    setValue(adapter.getItem(position).label);
                    dismissPopup();
                }
            });
        }
        // Prevents a second show call while the list is already open.
        if (!popup.isShowing()) {
            popup.show();
        }
    }

    @Override
    protected void showSelector() {
        // Replaces the delegate forwarding, so a SelectDelegate is never called for this cell.
        showPopup();
    }

    public SpinnerAdapter.OptionItem getValue() {
        return adapter.getItem(selectedIndex);
    }

    /**
     * selectedIndex must be a valid position in items, because its label is read at once to fill
     * the value text.
     */
    public <T extends SpinnerAdapter.OptionItem> void setItems(List<T> items, int selectedIndex) {
        this.selectedIndex = selectedIndex;
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        setValue(adapter.getItem(this.selectedIndex).label);
    }

    @Override
    public void onDetachedFromWindow() {
        // Dismissed before detaching so the popup does not outlive its anchor view.
        dismissPopup();
        super.onDetachedFromWindow();
    }
}
