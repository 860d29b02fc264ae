/*
 * Draws a fixed 80-high card for one measurement result: a label at top left, a unit at bottom
 * left and a large value on the right, all in white over a background drawable. initValue sets the
 * label and unit, and setValue sets only the large value, so a caller can set the labels once and
 * refresh the value repeatedly. Both setters write to views that initView creates, and every
 * constructor runs initView first.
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

public class BPMeasureResultCell extends FrameLayout {
    private TextView resultTypeText;
    private TextView unitText;
    private TextView resultText;


    public BPMeasureResultCell(Context context) {
        super(context);
        initView(context);
    }

    public BPMeasureResultCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BPMeasureResultCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Writes to views created in initView, so it only works after construction has finished, which
     * the constructors guarantee.
     */
    public void initValue(CharSequence type, CharSequence unitType) {
        resultTypeText.setText(type);
        unitText.setText(unitType);
    }

    public void initView(Context context) {
        // The white text colours set below depend on this background for contrast.
        this.setBackgroundResource(R.drawable.result_cell_background);
        resultTypeText = new TextView(context);
        resultTypeText.setTextColor(0xffffffff);
        resultTypeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        addView(resultTypeText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 16, 16, 0, 0));
        unitText = new TextView(context);
        unitText.setTextColor(0xffffffff);
        unitText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        addView(unitText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM, 16, 0, 0, 16));

        resultText = new TextView(context);
        resultText.setTextColor(0xffffffff);
        // At size 50 the value is the largest element; it is centred vertically on the right with
        // a 16 right margin.
        resultText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50);
        addView(resultText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 16, 0));

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is fixed at AndroidUtilities.dp(80), whatever the parent asks for.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(80), MeasureSpec.EXACTLY));
    }

    public void setValue(CharSequence result) {
        resultText.setText(result);
    }
}
