/*
 * A vertical pair of texts: a 16-size title in deep grey above a 12-size caption in lighter grey,
 * both indented 8. setTextAndValue fills the two lines in one call, and the height wraps both.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.xszk.R;

public class TextTipCell extends LinearLayout {

    private TextView view;
    private TextView subText;

    public TextTipCell(Context context) {
        super(context);
        init(context);
    }

    public TextTipCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextTipCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        view = new TextView(context);
        view.setTextColor(getResources().getColor(R.color.colorDeepGrey));
        // The plain setTextSize(float) overload measures in scaled pixels (sp), unlike the dip
        // sizes used in the other cells.
        view.setTextSize(16);
        // Margins are left 8 and top 4. The caption below has only the left 8, so it sits right
        // under the title.
        addView(view, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 8, 4, 0,
                0));
        subText = new TextView(context);
        subText.setTextColor(getResources().getColor(R.color.colorGrey));
        subText.setTextSize(12);
        addView(subText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT,
                8, 0, 0, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measurement passes straight through, so the cell wraps its two lines.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setTextAndValue(CharSequence text, CharSequence value) {
        view.setText(text);
        subText.setText(value);
    }
}
