/*
 * Renders a fixed-height list row with a round avatar, a black name line, a grey secondary line
 * and an optional bottom divider. setValue fills all three views and sets needDivider and
 * setWillNotDraw together. A FrameLayout skips onDraw while willNotDraw is set, so rows without a
 * divider skip drawing entirely. The divider Paint is static: the first instance creates it, and
 * every later cell shares it.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Image.AvatarDrawable;
import com.welritor.android.ui.Image.BackupImageView;
import com.welritor.rhealth.xszk.R;

public class AvatarDeviceCell extends FrameLayout {
    private BackupImageView avatarView;
    private TextView name;
    private TextView subName;
    private AvatarDrawable drawable;
    private boolean needDivider;

    /**
     * Static and lazily created in the first constructor, so its colour is resolved from the
     * resources of whichever context builds the first cell.
     */
    private static Paint paint;

    public AvatarDeviceCell(Context context) {
        super(context);

        if (paint == null) {
            paint = new Paint();
            paint.setColor(getResources().getColor(R.color.colorGrey));
            paint.setStrokeWidth(1);
        }

        avatarView = new BackupImageView(context);
        // A radius of 18 is half of the 36 size set next, which makes the image a circle.
        avatarView.setRoundRadius(AndroidUtilities.dp(18));
        avatarView.setSize(AndroidUtilities.dp(36), AndroidUtilities.dp(36));
        addView(avatarView, LayoutHelper.createFrame(40, 40, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 0, 0, 0));

        drawable = new AvatarDrawable();

        name = new TextView(context);
        name.setTextColor(0xff000000);
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        name.setLines(1);
        name.setMaxLines(1);
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // The name offset of 68 equals the 16 left margin + 40 avatar width + 12 gap. A top of 10
        // here and 33 for subName stacks the two lines.
        addView(name, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 68, 10, 16, 0));

        subName = new TextView(context);
        subName.setTextColor(getResources().getColor(R.color.colorGrey));
        subName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        subName.setLines(1);
        subName.setMaxLines(1);
        subName.setSingleLine(true);
        subName.setEllipsize(TextUtils.TruncateAt.END);
        subName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(subName, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 68, 33, 16, 0));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // The divider starts at the name's left edge rather than the cell edge, so it lines up
            // under the text. It runs along the last pixel row (height - 1) and stops
            // AndroidUtilities.dp(16) short of the right edge.
            canvas.drawLine(name.getLeft(), getHeight() - 1, getWidth() - AndroidUtilities.dp(16), getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to exactly AndroidUtilities.dp(64), whatever the parent requests.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64), MeasureSpec.EXACTLY));
    }

    public void setValue(CharSequence nameK, CharSequence nameV, Drawable icon, boolean divider) {
        avatarView.setImageDrawable(icon);
        name.setText(nameK);
        subName.setText(nameV);

        needDivider = divider;
        // ViewGroups start with willNotDraw set, so clearing it here is what lets onDraw run for
        // the divider; passing false sets it again.
        setWillNotDraw(!divider);
    }
}
