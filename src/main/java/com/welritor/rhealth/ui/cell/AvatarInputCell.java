/*
 * Lays out a fixed 112-high block with a horizontally centred round avatar near the top, a centred
 * one-line action text at the bottom, and an optional inset divider. The avatar can come from a
 * resource id (setValue, setTextAndValue with an int), a local file decoded with BitmapFactory
 * (setAvatarView), or a path given to CloudImageView (setAvatarViewUrl, setTextAndValue with a
 * String). Only the setTextAndValue forms change the text and divider. The placeholder set in init
 * is shown until one of these supplies an image.
 */
package com.welritor.rhealth.ui.cell;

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
import com.welritor.rhealth.xszk.R;

public class AvatarInputCell extends FrameLayout {

    private CloudImageView avatarView;
    private TextView actionView;
    private Paint paint;
    private boolean needDivider;

    public AvatarInputCell(Context context) {
        super(context);
        init(context);
    }

    public AvatarInputCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AvatarInputCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }
        avatarView = CloudImageView.create(context);
        avatarView.setRound(AndroidUtilities.dp(56));
        avatarView.setPlaceholderImage(getResources().getDrawable(R.drawable.avatar_man1));
        // The avatar's 16 top margin plus its 56 height leaves room in the 112 height for the
        // action text pinned to the bottom with an 8 margin.
        addView(avatarView, LayoutHelper.createFrame(56, 56, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 16, 16, 16, 0));
        actionView = new TextView(context);
        actionView.setTextColor(0xde000000);
        actionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        actionView.setSingleLine(true);
        actionView.setEllipsize(TextUtils.TruncateAt.END);
        actionView.setGravity(Gravity.CENTER);
        // MATCH_PARENT width with CENTER gravity centres the text, and the 16 side margins bound
        // where the ellipsis cuts in.
        addView(actionView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER | Gravity.BOTTOM, 16, 0, 16, 8));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            canvas.drawLine(AndroidUtilities.dp(16), getHeight() - 1, getWidth() - AndroidUtilities.dp(16), getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to exactly AndroidUtilities.dp(112), ignoring the parent's height spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(112), MeasureSpec.EXACTLY));
    }

    public void setAvatarView(String uri) {
        // decodeFile returns null when the file is missing or cannot be decoded, and that result
        // is passed on to setImageBitmap unchanged.
        Bitmap bitmap= BitmapFactory.decodeFile(uri);
        avatarView.setImageBitmap(bitmap);
    }

    public void setAvatarViewUrl(String uri) {
        avatarView.setImagePath(uri);
    }

    /**
     * Sets the image, text and divider in one call; the divider flag and willNotDraw change
     * together so onDraw runs only when a divider is drawn.
     */
    public void setTextAndValue(int avatarResId, String value, boolean divider) {
        avatarView.setImageResource(avatarResId);
        actionView.setText(value);
        needDivider = divider;
        setWillNotDraw(!divider);
    }

    public void setTextAndValue(String avatarUri, String value, boolean divider) {
        avatarView.setImagePath(avatarUri);
        actionView.setText(value);
        needDivider = divider;
        setWillNotDraw(!divider);
    }
    /**
     * Changes only the image; the text and divider keep their previous values.
     */
    public void setValue(int avatarResId) {
        avatarView.setImageResource(avatarResId);
    }
}
