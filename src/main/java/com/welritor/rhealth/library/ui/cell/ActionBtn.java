/*
 * A compact text button configured in code. Every constructor runs configure, so instances built
 * in code or inflated from XML get the same padding, 16dp single-line centered text and
 * list-selector background, and onMeasure keeps the parent's width rule but pins the height to
 * 40dp.
 */
package com.welritor.rhealth.library.ui.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.rhealth.library.LibraryDrawables;

public class ActionBtn extends TextView {
    public ActionBtn(Context context) {
        super(context);
        configure(context);
    }

    public ActionBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure(context);
    }

    public ActionBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configure(context);
    }

    /**
     * Shared by all three constructors and run after the superclass constructor. Padding is 16dp
     * left and right and 8dp top and bottom, so the text sits inside the 40dp height set in
     * onMeasure.
     */
    private void configure(Context context) {
        setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(8), AndroidUtilities.dp(16), AndroidUtilities.dp(8));
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setClickable(true);
        setBackgroundResource(LibraryDrawables.list_selector);
    }

    // Half-transparent black text
    public void clearTextColor() {
        setTextColor(0x80000000);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Whatever height the parent offers, the button is always measured exactly 40dp tall; only
        // the width spec is passed through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(40), MeasureSpec.EXACTLY));
    }
}
