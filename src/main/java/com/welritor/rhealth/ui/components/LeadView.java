/*
 * Builds a 48dp-tall row that draws a grey line along its top edge and shows a label followed by
 * an icon at its right end. The label and icon sit in a horizontal LinearLayout pinned to the
 * right and centered vertically. Tapping that inner group, not the whole row, forwards to the
 * IOnClick set through setOnClick. Callers fill the row with setText and setImageResId after
 * construction.
 */
package com.welritor.rhealth.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.ui.cell.IOnClick;
import com.welritor.rhealth.xszk.R;

public class LeadView extends RelativeLayout {

    /**
     * Static and built only once, by the first instance, so its color comes from the resources of
     * the context that created it first.
     */
    private static Paint paint;
    private LinearLayout layout;
    private TextView text;
    private ImageView image;
    private IOnClick onClick;

    public LeadView(Context context) {
        super(context);
        init(context);
    }

    public LeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(getResources().getColor(R.color.colorShallowGrey));
            paint.setDither(true);
            paint.setStyle(Paint.Style.STROKE);
        }
        // A layout skips onDraw, which draws the divider, unless told otherwise or given a
        // background.
        setWillNotDraw(false);
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        text = new TextView(context);
        text.setTextSize(16);
        text.setTextColor(getResources().getColor(R.color.text_primary));
        // The text is added before the image, so the label sits to the left of the icon inside the
        // group.
        layout.addView(text, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        image = new ImageView(context);
        image.setColorFilter(getResources().getColor(R.color.text_primary));
        layout.addView(image, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        // The numbers after the two sizes are margins; only the right margin is set, to 16.
        RelativeLayout.LayoutParams layoutParams = LayoutHelper.createRelative(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, 0, 16, 0);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        layoutParams.addRule(CENTER_VERTICAL);
        addView(layout, layoutParams);
        // The listener reads the onClick field when the tap happens, so setOnClick can be called
        // at any time after construction. While the field is null, a tap does nothing.
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClick != null) {
                    onClick.onClick();
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The paint uses STROKE with the default stroke width of 0, which draws a hairline at y=0
        // across the full canvas width.
        canvas.drawLine(0, 0, canvas.getWidth(), 0, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the height is forced, to 48dp; the width keeps the spec the parent passes in.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Takes a drawable resource id. The icon is tinted with the primary text color set in init.
     */
    public void setImageResId(int id) {
        image.setImageResource(id);
    }

    public void setOnClick(IOnClick onClick) {
        this.onClick = onClick;
    }

    public void setText(String string) {
        text.setText(string);
    }
}
