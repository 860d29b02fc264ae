/*
 * Builds a card showing a current value, a slash, an original value with its label, a figure icon
 * on the left and a "measure now" text at the bottom right. initView creates all the children in
 * code and keeps them in public fields, so callers can change them directly or through the three
 * setters. The cell's height is fixed at 80 dp, while its width follows the parent.
 */
package com.welritor.rhealth.ui.components;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.xszk.R;

public class WeightMeasureCell extends FrameLayout {

    public ImageView bodyImage;
    /**
     * Public so that callers can reach these views directly, beyond what the setters cover.
     */
    public TextView currentText, divideText, origText, unitText,measureNowText;

    public WeightMeasureCell(Context context) {
        super(context);

        initView(context);
    }

    public WeightMeasureCell(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WeightMeasureCell(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Each call adds a full new set of children, so each constructor calls it once. currentText
     * and origText show fixed filler text until their setters run.
     */
    public void initView(Context context) {
        setBackground(getResources().getDrawable(R.drawable.corner_background));

        bodyImage = new ImageView(context);
        bodyImage.setImageResource(R.drawable.ic_accessibility_black_24dp);
        // The icon is 24 by 24, centred vertically and inset 16 from the left.
        addView(bodyImage, LayoutHelper.createFrame(24, 24.0f, Gravity.CENTER_VERTICAL, 16, 0, 0, 0));

        // The texts sit in one horizontal row, so each follows the last at its own width.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        currentText = new TextView(context);
        currentText.setText("aAAAA");
        currentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        currentText.setTextColor(getResources().getColor(R.color.colorOrange));
        linearLayout.addView(currentText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

        divideText = new TextView(context);
        divideText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        divideText.setTextColor(getResources().getColor(com.welritor.android.R.color.md_grey_700));
        divideText.setText("/");
        linearLayout.addView(divideText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

        origText = new TextView(context);
        origText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        origText.setTextColor(getResources().getColor(com.welritor.android.R.color.md_grey_700));
        origText.setText("AAAAAA");
        linearLayout.addView(origText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

        unitText = new TextView(context);
        // unitText starts as the original-weight string and can be replaced through setUnitText.
        unitText.setText(getResources().getString(R.string.original_weight));
        unitText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        unitText.setTextColor(getResources().getColor(com.welritor.android.R.color.md_grey_700));
        linearLayout.addView(unitText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        // The row starts 56 from the left (16 * 3.5), which clears the icon, and sits at the top
        // with a height of 48.
        addView(linearLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48.0f, Gravity.TOP | Gravity.LEFT, 16 * 3.5f, 0, 0, 0));

        measureNowText=new TextView(context);
        measureNowText.setText(getResources().getString(R.string.measure_now));
        measureNowText.setGravity(Gravity.CENTER);
        measureNowText.setTextColor(getResources().getColor(R.color.text_primary));
        // Pinned to the bottom-right corner at 80 by 32, with its text centred inside.
        addView(measureNowText,LayoutHelper.createFrame(80,32,Gravity.BOTTOM|Gravity.RIGHT, 0, 0, 0, 0));

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height stays at 80 dp whatever the content, so the bottom-right text keeps its
        // place.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(80.0f), MeasureSpec.EXACTLY));
    }

    public void setCurrentText(CharSequence currentText) {
        this.currentText.setText(currentText);
    }

    public void setOrigText(CharSequence origText) {
        this.origText.setText(origText);
    }

    public void setUnitText(CharSequence unitText) {
        this.unitText.setText(unitText);
    }
}
