/*
 * A grey strip 32 dp high with one text view, framed by grey lines along its top and bottom edges.
 * The line paint is static, so all instances share it, and its color comes from the resources of
 * the first instance created.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.xszk.R;

public class ShadowTextCell extends LinearLayout {

    /**
     * Shared by every instance; created once in init.
     */
    private static Paint paint;
    private TextView textView;

    public ShadowTextCell(Context context) {
        super(context);
        init(context);
    }

    public ShadowTextCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShadowTextCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setBackgroundColor(getResources().getColor(R.color.colorShallowGrey));
        if (paint == null) {
            paint = new Paint();
            paint.setColor(getResources().getColor(R.color.colorGrey));
            paint.setStrokeWidth(1);
        }
        textView = new TextView(context);
        textView.setTextColor(getResources().getColor(R.color.colorDeepGrey));
        textView.setGravity(Gravity.CENTER);
        addView(textView, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER, 16, 0, 0, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bottom line is drawn at height - 1 so it stays inside the view.
        canvas.drawLine(0, 0, canvas.getWidth(), 0, paint);
        canvas.drawLine(0, canvas.getHeight() - 1, canvas.getWidth(), canvas.getHeight() - 1, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces the height to 32 dp; the width is measured normally.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(32), MeasureSpec.EXACTLY));
    }

    public void setText(CharSequence text) {
        textView.setText(text);
        // Clears the will-not-draw flag so onDraw runs and draws the edge lines.
        setWillNotDraw(false);
    }
}
