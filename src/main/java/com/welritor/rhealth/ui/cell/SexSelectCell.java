/*
 * Two side-by-side RectSelectCell choices that act as one pair. Clicking either cell selects it,
 * clears the other and then, if a listener is set, reports 0 for the left cell or 1 for the right.
 * The height is fixed at 64 dp.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

/**
 * 性别选择
 */

public class SexSelectCell extends LinearLayout {

    private RectSelectCell cellLeft;
    private RectSelectCell cellRight;
    private OnSelect onSelect;

    public SexSelectCell(Context context) {
        super(context);
        init(context);
    }

    public SexSelectCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SexSelectCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        setOrientation(HORIZONTAL);
        cellLeft = new RectSelectCell(context);
        cellRight = new RectSelectCell(context);

        // Both cells have width 0 and the same layout value, so they split the row the same way;
        // the arguments differ only in one spacing value.
        addView(cellLeft, LayoutHelper.createLinear(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f, 0, 8, 0, 8));
        addView(cellRight, LayoutHelper.createLinear(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f, 8, 8, 0, 8));

        cellLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is updated before the listener runs, so the listener sees the new
                // state.
                cellLeft.setSelected(true);
                cellRight.setSelected(false);
                if (onSelect != null) onSelect.onSelect(0);
            }
        });
        cellRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cellRight.setSelected(true);
                cellLeft.setSelected(false);
                if (onSelect != null) onSelect.onSelect(1);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces the height to 64 dp whatever the parent asks; the width is measured normally.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64), MeasureSpec.EXACTLY));
    }

    /**
     * Marks one cell only, without clearing the other or calling the listener; any index other
     * than 0 selects the right cell.
     */
    public void setDefaultSelect(int index) {
        (index == 0 ? cellLeft : cellRight).setSelected(true);
    }

    public void setOnSelect(OnSelect onSelect) {
        this.onSelect = onSelect;
    }

    public void setText(String textLeft, String textRight) {
        cellLeft.setText(textLeft);
        cellRight.setText(textRight);
    }

    public interface OnSelect {
        /**
         * Receives 0 for the left cell and 1 for the right.
         */
        void onSelect(int index);
    }
}
