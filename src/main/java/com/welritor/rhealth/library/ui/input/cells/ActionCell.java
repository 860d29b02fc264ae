/*
 * A single-line button row: a centred TextView with white text on the btn_primary drawable sits
 * inside a row whose height is forced to 56 dp. Callers set the label with setValue, and
 * setNormalAction switches the row to the btn_normal drawable with a chosen text colour.
 */
package com.welritor.rhealth.library.ui.input.cells;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.library.LibraryDrawables;

public class ActionCell extends FrameLayout {
    private TextView textView;

    public ActionCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ActionCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        textView = new TextView(context);
        textView.setBackgroundResource(LibraryDrawables.btn_primary);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        textView.setLines(1);
        textView.setMaxLines(1);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER);
        // The 40 dp text view plus its 8 dp top and bottom margins gives 40 + 8 + 8 = 56 dp, which
        // exactly fills the height fixed in onMeasure.
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 40, Gravity.LEFT, 16, 8, 16, 8));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is always exactly 56 dp, whatever the parent offers. The width spec passes
        // through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(56), MeasureSpec.EXACTLY));
    }

    /**
     * Replaces both the background and the white text colour set in initView. Nothing in this
     * class switches the row back to the primary look.
     */
    public void setNormalAction(@ColorInt int color) {
        textView.setBackgroundResource(LibraryDrawables.btn_normal);
        textView.setTextColor(color);
    }

    public void setValue(String text) {
        textView.setText(text);
    }
}
