/*
 * Draws one fixed-height list row for a single rate: an icon and name at the left, a verdict text
 * in a fixed-width column, and the value aligned right. initView builds the four children once,
 * whichever constructor runs, and the setters only change image, text and verdict colour. The
 * two-argument setStandardText colours the verdict green or red before setting it, while the
 * one-argument form keeps whatever colour was set last.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.R;
import com.welritor.android.ui.Components.LayoutHelper;

public class AllRateCell extends FrameLayout {
    private TextView nameText;
    private ImageView imageView;
    private TextView valueText;
    /**
     * Public, so callers can style the verdict column directly as well as through the setters.
     */
    public TextView standardText;

    public AllRateCell(Context context) {
        super(context);
        initView(context);
    }

    public AllRateCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AllRateCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        imageView = new ImageView(context);
        standardText = new TextView(context);
        // Horizontal layout: icon at 16, name at 56 (16 margin + 24 icon + 16 gap), verdict column
        // at 150 with width 140, and the value pinned right with a 16 margin.
        addView(imageView, LayoutHelper.createFrame(24, 24, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 0, 0, 0));
        nameText = new TextView(context);
        nameText.setTextColor(getResources().getColor(R.color.md_grey_700));
        // setTextSize without a unit argument is interpreted as sp, whereas the other cells here
        // pass COMPLEX_UNIT_DIP.
        nameText.setTextSize(16);
        addView(nameText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 56, 0, 0, 0));
        valueText = new TextView(context);
        valueText.setTextSize(16);
        valueText.setTextColor(context.getResources().getColor(com.welritor.rhealth.xszk.R.color.text_primary));
        standardText.setGravity(Gravity.LEFT);
        addView(standardText, LayoutHelper.createFrame(140, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 150, 0, 0, 0));
        // The value is added last, so it draws on top wherever it meets the fixed 140-wide verdict
        // column.
        addView(valueText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 16, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's height spec and forces an exact height of AndroidUtilities.dp(48),
        // so every row has the same height whatever its text.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY));
    }

    public void setImageAndName(int imageResId, String name) {
        imageView.setImageResource(imageResId);
        nameText.setText(name);
    }

    public void setStandardText(CharSequence text) {
        standardText.setText(text);
    }

    /**
     * Example: setStandardText(false, text) turns the verdict md_red_300 and then sets the text;
     * that colour stays for later one-argument calls until a boolean call changes it.
     */
    public void setStandardText(boolean isStandard, CharSequence text) {
        if (isStandard) {
            standardText.setTextColor(getResources().getColor(R.color.md_green_500));
        } else {
            standardText.setTextColor(getResources().getColor(R.color.md_red_300));
        }
        standardText.setText(text);
    }

    public void setValueText(CharSequence value) {
        valueText.setText(value);
    }

}
