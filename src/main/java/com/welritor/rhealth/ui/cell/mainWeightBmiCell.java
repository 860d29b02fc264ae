/*
 * Builds a flat card row with a fixed 80dp height: a 48dp picture at the left, three small grey
 * text lines stacked beside it, and a 48dp warning picture at the right. Each constructor calls
 * initView, which creates all children and places them inside the card's frame by gravity and
 * margins.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.R;
import com.welritor.android.ui.Components.LayoutHelper;

public class mainWeightBmiCell extends CardView {

    private ImageView bodyImageView;
    private TextView weightText;
    private TextView bmiText;
    private TextView tipsText;
    private ImageView warningImageView;

    public mainWeightBmiCell(Context context) {
        super(context);
        initView(context);
    }

    public mainWeightBmiCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public mainWeightBmiCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is replaced with an exact 80dp whatever the parent asks, while the width
        // spec passes through unchanged; the top, centre and bottom text lines are spaced for this
        // height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(80), MeasureSpec.EXACTLY));//高度80dp
    }



    /**
     * Calling this again after construction would add a second set of children on top of the
     * first.
     */
    public void initView(Context context){
        setRadius(AndroidUtilities.dp(2));
        setCardElevation(0);

        bodyImageView = new ImageView(context);
        addView(bodyImageView, LayoutHelper.createFrame(48, 48, Gravity.LEFT | Gravity.CENTER_VERTICAL, 8, 0, 0, 0));

        weightText = new TextView(context);
        weightText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        weightText.setTextColor(getResources().getColor(R.color.md_grey_700));
        bmiText = new TextView(context);
        bmiText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        bmiText.setTextColor(getResources().getColor(R.color.md_grey_700));
        // The 64dp left margin clears the left picture: an 8dp margin, plus 48dp of width, plus an
        // 8dp gap.
        addView(weightText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 64, 12, 0, 0));
        addView(bmiText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 64, 0, 0, 0));

        tipsText = new TextView(context);
        tipsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tipsText.setTextColor(getResources().getColor(R.color.md_grey_700));
        // This line is anchored to the bottom with a 12dp bottom margin, mirroring the 12dp top
        // margin of the weight line.
        addView(tipsText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM, 64, 0, 0, 12));

        warningImageView = new ImageView(context);
        addView(warningImageView, LayoutHelper.createFrame(48, 48, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 8, 0));
    }
}
