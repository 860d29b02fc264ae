/*
 * Shows a fixed-height row with an avatar image view on the left and a text view beside it,
 * optionally underlined by a one-pixel divider. The constructors only create an empty frame.
 * initView must run before setValue, because setValue updates the avatar drawable that initView
 * creates. The divider flag set by setValue is read by onMeasure, which adds one pixel of height,
 * and by onDraw, which paints the line on that extra pixel row.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Image.AvatarDrawable;
import com.welritor.images.ui.CloudImageView;

public class UserInfoCell extends FrameLayout {
    private CloudImageView mCloudImageView;
    private TextView textView;
    private boolean divider;
    private Paint paint;
    private AvatarDrawable drawable;

    public UserInfoCell(Context context) {
        super(context);
    }

    public UserInfoCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserInfoCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The paint is created only on the first call, but the drawable, image view and text view are
     * created and added again on every call. The avatar is 36 square at left margin 16, so its
     * right edge is at 52; the text starts at 68, leaving a gap of 16.
     */
    public void initView(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffeeeeee);
            paint.setStrokeWidth(1);
        }
        drawable = new AvatarDrawable();
        drawable.setInfo("", getResources().getColor(com.welritor.android.R.color.md_green_400));
        mCloudImageView = CloudImageView.create(context, drawable);
        mCloudImageView.setRound(18);
        textView = new TextView(context);
        textView.setTextSize(18);
        textView.setTextColor(getResources().getColor(com.welritor.android.R.color.md_grey_700));
        addView(mCloudImageView, LayoutHelper.createFrame(36, 36, Gravity.CENTER_VERTICAL | Gravity.LEFT, 16, 0, 0, 0));
        addView(textView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT, 68, 0, 0, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (divider) {
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced regardless of what the parent offers: dp(56) alone, or dp(56)+1
        // with a divider, so the line drawn at getHeight()-1 falls on that added pixel.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(56) + (divider ? 1 : 0), View.MeasureSpec.EXACTLY));
    }

    public void setValue(String value, boolean divider) {
        drawable.setInfo(value);
        this.divider = divider;
        // A FrameLayout skips onDraw while its will-not-draw flag is set, so the flag is cleared
        // only when a divider has to be painted.
        setWillNotDraw(!divider);
    }
}
