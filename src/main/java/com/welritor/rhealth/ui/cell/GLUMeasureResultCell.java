/*
 * Displays one measurement result as three white labels on a drawable background. The result type
 * sits at the top left, the unit at the bottom left, and a large value is centered vertically at
 * the right. initValue sets the type and unit, setValue updates the number, and the height is
 * fixed at 80dp.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.xszk.R;

public class GLUMeasureResultCell extends FrameLayout {
    private TextView resultText;
    private TextView unitText;
    private TextView resultTypeText;

    public GLUMeasureResultCell(Context context) {
        super(context);

        initView(context);
    }

    public GLUMeasureResultCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GLUMeasureResultCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Relies on initView having run, which every constructor does; both texts are replaced in one
     * call.
     */
    public void initValue(CharSequence type, CharSequence unit) {
        resultTypeText.setText(type);
        unitText.setText(unit);
    }

    public void initView(Context context) {
        setBackgroundResource(R.drawable.glu_result_background);
        resultTypeText = new TextView(context);
        resultTypeText.setTextColor(0xffffffff);
        resultTypeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        addView(resultTypeText, LayoutHelper.createFrame(-2, -2, Gravity.TOP | Gravity.LEFT, 16, 16, 0, 0));

        unitText = new TextView(context);
        unitText.setTextColor(0xffffffff);
        unitText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        addView(unitText, LayoutHelper.createFrame(-2, -2, Gravity.BOTTOM | Gravity.LEFT, 16, 0, 0, 16));

        resultText = new TextView(context);
        resultText.setTextColor(0xffffffff);
        resultText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50);
        // Vertical centering places the value between the type above and the unit below, on the
        // opposite side from them.
        addView(resultText, LayoutHelper.createFrame(-2, -2, Gravity.CENTER | Gravity.RIGHT, 0, 0, 16, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(80), MeasureSpec.EXACTLY));
    }

    /**
     * Changes only the large value; the type and unit keep what initValue set.
     */
    public void setValue(CharSequence text) {
        resultText.setText(text);
    }
}
