// Stand-in for GridPasswordView (com.jungly, not served by any registry): a row of boxes, one per
// character, filled as the person types; the characters show, or dots when hidden.
package com.jungly.gridpasswordview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Has no way to read, set or clear the typed text, and no listener for changes, all of which the
 * library's view offers.
 */
public class GridPasswordView extends FrameLayout {

    private final TextView[] cells;
    private final EditText input;
    private boolean visible = false;

    /**
     * Takes the box count as an argument, where the library's view has the usual Context and
     * AttributeSet constructors and reads its length from layout attributes.
     */
    public GridPasswordView(Context context, int length) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.WHITE);
        border.setStroke(Math.max(1, (int) density), Color.GRAY);
        cells = new TextView[length];
        for (int i = 0; i < length; i++) {
            cells[i] = new TextView(context);
            cells[i].setGravity(Gravity.CENTER);
            cells[i].setTextColor(Color.BLACK);
            cells[i].setBackground(border.getConstantState().newDrawable());
            grid.addView(cells[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        addView(grid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The typing goes to an invisible field over the grid; the cells mirror its text.
        input = new EditText(context);
        input.setBackground(null);
        input.setTextColor(Color.TRANSPARENT);
        input.setCursorVisible(false);
        input.setSingleLine(true);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshCells();
            }
        });
        addView(input, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setPasswordType(PasswordType.TEXT);
    }

    public void setPasswordType(PasswordType type) {
        input.setInputType(type == PasswordType.NUMBER ? InputType.TYPE_CLASS_NUMBER
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    /** True shows the typed characters, false a dot in each filled box. */
    public void setPasswordVisibility(boolean visible) {
        this.visible = visible;
        refreshCells();
    }

    private void refreshCells() {
        CharSequence text = input.getText();
        for (int i = 0; i < cells.length; i++) {
            cells[i].setText(i < text.length() ? (visible ? String.valueOf(text.charAt(i)) : "\u25CF") : "");
        }
    }
}
