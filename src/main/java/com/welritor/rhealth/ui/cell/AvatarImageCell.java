/*
 * Shows a fixed-height row with a round avatar, a name pinned to the top, a grey subtitle pinned
 * to the bottom and an optional inset divider. setValue has two forms. An int id loads a bundled
 * resource directly. A String id is given to CloudImageView.setImagePath after a placeholder
 * drawable is set. Both forms set the texts and change needDivider and setWillNotDraw together, so
 * onDraw runs only when a divider is wanted.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.images.ui.CloudImageView;
import com.welritor.rhealth.xszk.R;

public class AvatarImageCell extends FrameLayout {
    /**
     * An instance field, so the null check in initView is true once per cell and each cell builds
     * its own Paint.
     */
    private Paint paint;
    private CloudImageView avatarView;
    private TextView name;
    private TextView subName;
    private ImageView chechoutImage;
    private boolean needDivider;

    public AvatarImageCell(Context context) {
        super(context);
        initView(context);
    }

    public AvatarImageCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AvatarImageCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }

        avatarView = new CloudImageView(context);
        avatarView.setRound(AndroidUtilities.dp(56f));
        addView(avatarView, LayoutHelper.createFrame(48, 48, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 0, 0, 0));

        name = new TextView(context);
        name.setTextColor(0xff000000);
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        name.setLines(1);
        name.setMaxLines(1);
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // The text offset of 80 equals the 16 margin + 48 avatar + 16 gap. The name at top 12 and
        // subName at bottom 12 keep both lines inside the 64-high row.
        addView(name, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 80, 12, 16, 0));

        subName = new TextView(context);
        subName.setTextColor(getResources().getColor(R.color.colorGrey));
        subName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        subName.setLines(1);
        subName.setMaxLines(1);
        subName.setSingleLine(true);
        subName.setEllipsize(TextUtils.TruncateAt.END);
        subName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(subName, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT, 80, 0, 16, 12));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // The divider is inset AndroidUtilities.dp(16) on both sides and drawn on the bottom
            // pixel row (height - 1).
            canvas.drawLine(AndroidUtilities.dp(16), getHeight() - 1, getWidth() - AndroidUtilities.dp(16), getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to exactly AndroidUtilities.dp(64), ignoring the parent's height spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64), MeasureSpec.EXACTLY));
    }

    /**
     * Shows a bundled resource and sets no placeholder.
     */
    public void setValue(int id, CharSequence nameK, CharSequence nameV, boolean divider) {
        avatarView.setImageResource(id);

        name.setText(nameK);
        subName.setText(nameV);

        needDivider = divider;
        // Clearing willNotDraw only when a divider is requested keeps onDraw from running for
        // plain rows.
        setWillNotDraw(!divider);
    }

    /**
     * The placeholder is set before the path so it is already in place when the load starts. The
     * id string is passed unchanged as the image path.
     */
    public void setValue(String id, CharSequence nameK, CharSequence nameV, boolean divider) {
        avatarView.setPlaceholderImage(getResources().getDrawable(R.drawable.avatar_man1));
        avatarView.setImagePath(id);

        name.setText(nameK);
        subName.setText(nameV);

        needDivider = divider;
        setWillNotDraw(!divider);
    }
}
