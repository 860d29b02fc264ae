/*
 * Builds a vertical form field: a blue title line above a row holding a single-line material text
 * input and, to its right, an optional unit picker. The picker stays hidden until setItems
 * receives a non-empty list. Tapping it opens a modal list popup fed by the cell's adapter, and
 * choosing an entry records its position and shows its label on the picker. getValue returns the
 * typed text and getUnit returns the option at the recorded position. The popup is built on the
 * first tap, reused afterwards, and dismissed when the cell leaves the window.
 */
package com.welritor.rhealth.library.ui.cell;

import android.content.Context;
import android.support.v7.widget.ListPopupWindow;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.materialedittext.MaterialEditText;
import com.welritor.rhealth.library.LibraryDrawables;
import com.welritor.rhealth.library.ui.adapter.SpinnerAdapter;
import com.welritor.rhealth.library.util.ThemeColors;

import java.util.List;

public class InputCell extends LinearLayout {

    private TextView title;
    private MaterialEditText inputView;
    private SpinnerCell spinner;
    private ListPopupWindow popup;
    private SpinnerAdapter adapter;
    /**
     * Position of the chosen option in the adapter; it starts at 0 and is replaced by setItems or
     * by a popup click.
     */
    private int selectedIndex = 0;

    public InputCell(Context context) {
        super(context);
        init(context);
    }

    public InputCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InputCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);

        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        title.setTextColor(0xff3e90cf);
        title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        AndroidUtilities.setMaterialTypeface(title);
        addView(title, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP, 16, 8, 16, 8));

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // Bottom gravity keeps the picker aligned with the bottom of the input if the input grows
        // taller.
        container.setGravity(Gravity.BOTTOM);
        container.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(0), AndroidUtilities.dp(16), 0);
        addView(container, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        inputView = new MaterialEditText(context);
        inputView.setMinHeight(AndroidUtilities.dp(48));
        inputView.setBaseColor(0xff212121);
        inputView.setPrimaryColor(ThemeColors.textPrimaryColor);
        inputView.setHintTextColor(0xff979797);
        // The keyboard's action key asks to move to the next field instead of finishing input.
        inputView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        inputView.setSingleLineEllipsis(true);
        inputView.setSingleLine(true);
        // Weight 1 gives the input all the width the picker does not use.
        container.addView(inputView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 1.0f));

        spinner = new SpinnerCell(context);
        spinner.setBackgroundResource(LibraryDrawables.list_selector);
        spinner.setClickable(true);
        spinner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup();
            }
        });
        // The adapter exists from construction, so setItems and getUnit can use it before any
        // popup has been built.
        adapter = new SpinnerAdapter<>(context);
        spinner.setVisibility(View.GONE);
        container.addView(spinner, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, 0, 0, 16));
    }

    private void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    private void showPopup() {
        // Built on the first tap only. Later taps reuse it, and it keeps the cell's adapter, so
        // items replaced by setItems appear without rebuilding.
        if (popup == null) {
            popup = new ListPopupWindow(getContext());
            popup.setAdapter(adapter);
            popup.setWidth(ListPopupWindow.WRAP_CONTENT);
            popup.setHeight(ListPopupWindow.WRAP_CONTENT);
            popup.setAnchorView(spinner);
            // While shown, a modal popup receives all touch and key input.
            popup.setModal(true);
            popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    selectedIndex = position;
                    spinner.setValue(adapter.getItem(position).label);
                    dismissPopup();
                }
            });
        }
        // Prevents a second show call when the picker is tapped while the list is already open.
        if (!popup.isShowing()) {
            popup.show();
        }
    }


    public MaterialEditText getInputView() {
        return inputView;
    }

    /**
     * Reads the adapter item at selectedIndex, which is either the last option clicked or the
     * index given to setItems.
     */
    public SpinnerAdapter.OptionItem getUnit() {
        return adapter.getItem(selectedIndex);
    }

    public String getValue() {
        return inputView.getText().toString();
    }

    /**
     * For a non-empty list, selectedIndex must be a valid position, because its label is read at
     * once. For a null or empty list, the picker is hidden and the adapter emptied, but the index
     * is still stored.
     */
    public <T extends SpinnerAdapter.OptionItem> void setItems(List<T> items, int selectedIndex) {
        this.selectedIndex = selectedIndex;
        if (items != null && items.size() > 0) {
            spinner.setVisibility(View.VISIBLE);
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            spinner.setValue(adapter.getItem(selectedIndex).label);
        } else {
            spinner.setVisibility(View.GONE);
            adapter.setItems(null);
            adapter.notifyDataSetChanged();
        }
    }

    public void setTitleAndValue(CharSequence titleText, CharSequence valueText) {
        title.setText(titleText);
        inputView.setText(valueText);
    }

    @Override
    public void onDetachedFromWindow() {
        // Closes the popup before detaching so it does not stay on screen anchored to a view that
        // is gone.
        dismissPopup();
        super.onDetachedFromWindow();
    }

    public void setEnableEdit(boolean enable) {
        inputView.setEnabled(enable);
        // The focus flags are cleared as well, so a disabled field cannot take focus. Disabling
        // the picker stops its click listener, so the popup cannot open.
        inputView.setFocusable(enable);
        inputView.setFocusableInTouchMode(enable);
        spinner.setEnabled(enable);
    }

    public void setInputType(int type) {
        inputView.setInputType(type);
    }

    public void setMultiline(boolean multiline) {
        // Both single-line settings come from the same value, so they always agree.
        inputView.setSingleLineEllipsis(!multiline);
        inputView.setSingleLine(!multiline);
    }

    public void setValueHint(CharSequence hint) {
        inputView.setHint(hint);
    }

}
