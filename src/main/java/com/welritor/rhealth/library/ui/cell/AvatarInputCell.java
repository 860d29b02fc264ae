/*
 * A fixed 128dp-high cell with a round 56dp avatar at its center and a single-line name along its
 * bottom edge. The avatar starts with a placeholder drawable set in init and can be filled three
 * ways: from a local file decoded to a bitmap, from a URL given to the image view's path loader,
 * or from a drawable resource id. onDraw strokes a bottom divider inset 16dp on each side when
 * drawDivider is true.
 */
package com.welritor.rhealth.library.ui.cell;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.images.ui.CloudImageView;
import com.welritor.rhealth.library.LibraryDrawables;

public class AvatarInputCell extends FrameLayout {
    private CloudImageView avatarView;
    private TextView nameView;
    private boolean drawDivider;
    private Paint dividerPaint;

    public AvatarInputCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AvatarInputCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        if (dividerPaint == null) {
            dividerPaint = new Paint();
            dividerPaint.setColor(0xffd9d9d9);
            dividerPaint.setStrokeWidth(1.0f);
        }

        avatarView = CloudImageView.create(context);
        avatarView.setRound(AndroidUtilities.dp(56));
        avatarView.setPlaceholderImage(getResources().getDrawable(LibraryDrawables.avatar_man1));
        // The 56x56dp frame is centered in the cell, with 16dp side margins.
        addView(avatarView, LayoutHelper.createFrame(56, 56, Gravity.CENTER, 16, 0, 16, 0));

        nameView = new TextView(context);
        nameView.setTextColor(0xde000000);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setGravity(Gravity.CENTER);
        // Anchored to the bottom with an 8dp bottom margin, so it sits below the centered avatar,
        // and a long name is cut with an ellipsis at the end.
        addView(nameView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 16, 0, 16, 8));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawDivider) {
            // y = height - 1 keeps the 1px line inside the view, and the 16dp insets match the
            // name's side margins.
            canvas.drawLine(AndroidUtilities.dp(16), getHeight() - 1, getWidth() - AndroidUtilities.dp(16), getHeight() - 1, dividerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always exactly 128dp, whatever the parent asks, which leaves room for the
        // 56dp avatar at the center and the name at the bottom.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(128), MeasureSpec.EXACTLY));
    }

    public void setAvatarView(String path) {
        // The file is decoded at full size on the calling thread. BitmapFactory.decodeFile returns
        // null when the path can't be decoded, and that null goes straight to the image view.
        Bitmap croppedImage = BitmapFactory.decodeFile(path);
        avatarView.setImageBitmap(croppedImage);
    }


    public void setAvatarViewUrl(String url) {
        avatarView.setImagePath(url);
    }

    /**
     * Shows the given drawable resource id in the avatar view, and nameView is left as it is.
     */
    public void setValue(int name) {
        avatarView.setImageResource(name);
    }
}
