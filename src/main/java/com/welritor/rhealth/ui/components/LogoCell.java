/*
 * Shows the logo drawable in a cell that takes the parent's width and is always 72dp tall. The
 * image view fills the cell, less 16dp on each side and 8dp at top and bottom. ScaleType.CENTER
 * keeps the drawable at its own size and crops it if it is larger than that area.
 */
package com.welritor.rhealth.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.xszk.R;

public class LogoCell extends FrameLayout {
    private ImageView imageView;

    public LogoCell(Context context) {
        super(context);
        initView(context);
    }

    public LogoCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LogoCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.company_logo);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        addView(imageView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 8, 16, 8));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width follows the parent. Only the height is fixed, which leaves the image 72 - 8 -
        // 8 = 56dp of height after its margins.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(72), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
