/*
 * A fixed rounded card that shows a 32dp spinner on the left with a "measuring in progress" label
 * beside it; nothing changes after construction.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.xszk.R;

public class MeasuringCell extends FrameLayout {

    private TextView measureText;
    private ProgressBar processBar;

    public MeasuringCell(Context context) {
        super(context);
        initView(context);
    }

    public MeasuringCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public MeasuringCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Runs from every constructor and only adds views, so calling it again would add a second
     * spinner and label.
     */
    public void initView(Context context) {
        setBackgroundResource(R.drawable.corner_background);
        processBar = new ProgressBar(context);
        addView(processBar, LayoutHelper.createFrame(32, 32, Gravity.CENTER_VERTICAL | Gravity.LEFT, 16, 0, 0, 0));

        measureText = new TextView(context);
        measureText.setTextColor(getResources().getColor(com.welritor.android.R.color.md_grey_700));
        measureText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        measureText.setText("正在测量中....");
        // The 64dp left margin is the spinner's 16dp margin plus its 32dp width plus a 16dp gap,
        // so the label starts just right of the spinner.
        addView(measureText, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT, 64, 0, 0, 0));
    }
}
