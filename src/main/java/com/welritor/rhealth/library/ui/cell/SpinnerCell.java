/*
 * Shows a chosen value as one line of text, with a drop-down arrow at the right. setValue only
 * replaces the text, and the cell keeps no selection state of its own. The row is always 48dp
 * tall.
 */
package com.welritor.rhealth.library.ui.cell;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.library.LibraryDrawables;

/**
 * 用来模拟在spinner的item，与spinner互相配合
 */
public class SpinnerCell extends FrameLayout {

    private TextView valueText;

    public SpinnerCell(Context context) {
        super(context);
        initViews(context);
    }

    public SpinnerCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public SpinnerCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * The text is limited to one line with an end ellipsis and uses left, vertically centred
     * gravity, so long values are cut rather than wrapped.
     */
    private void initViews(Context context) {
        valueText = new TextView(context);
        valueText.setTextColor(0xff212121);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        valueText.setLines(1);
        valueText.setMaxLines(1);
        valueText.setSingleLine(true);
        valueText.setEllipsize(TextUtils.TruncateAt.END);
        valueText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(valueText, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.LEFT, 16f, 0f, 32f, 0f));

        ImageView arrowView = new ImageView(context);
        arrowView.setScaleType(ImageView.ScaleType.CENTER);
        arrowView.setImageResource(LibraryDrawables.ic_arrow_drop_down_grey600_24dp);
        // The 24dp arrow is vertically centred at the right, and ScaleType.CENTER draws the
        // drawable unscaled in the middle of its box.
        addView(arrowView, LayoutHelper.createFrame(24, 24f, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0f, 0f, 4f, 0f));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces an exact 48dp height whatever the parent asks, while the width spec passes
        // through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48f), MeasureSpec.EXACTLY));
    }

    /**
     * Accepts any CharSequence, so styled text keeps its spans when shown.
     */
    public void setValue(CharSequence value) {
        valueText.setText(value);
    }

}
