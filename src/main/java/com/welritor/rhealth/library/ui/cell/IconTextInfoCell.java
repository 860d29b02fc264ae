/*
 * Lays out a horizontal row with a centred icon, a vertical column holding a one-line title above
 * a lighter one-line info text, and a right chevron that starts hidden. Both text lines take equal
 * shares of the column's height by weight. The title is pinned to the bottom of its share and the
 * info to the top of its share, so together they sit around the row's middle. The setters fill the
 * icon and texts, and the divider flag makes onDraw paint a light grey line just above the bottom
 * edge.
 */
package com.welritor.rhealth.library.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.library.LibraryDrawables;

public class IconTextInfoCell extends android.widget.LinearLayout {

    private ImageView icon;
    private ImageView arrowImage;
    private TextView title;
    private TextView info;
    private boolean needDivider = false;

    private final Paint dividerPaint = new Paint();

    /**
     * Delegates with defStyle 0. There is no one-argument constructor, so code creating this cell
     * must pass an AttributeSet argument.
     */
    public IconTextInfoCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconTextInfoCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default without a background, so this keeps the divider
        // drawing.
        setWillNotDraw(false);

        icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.CENTER);
        addView(icon, LayoutHelper.createLinear(-2, -2, 16, 8, 16, 8));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(VERTICAL);
        addView(layout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 1.0f));

        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        title.setTextColor(0xFF212121);
        title.setMaxLines(1);
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setGravity(Gravity.BOTTOM);
        // Wrap-content height with weight 1 means extra column height is split equally between the
        // title and the info.
        layout.addView(title, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, -2, 1.0f, Gravity.BOTTOM, 0, 4, 16, 0));

        info = new TextView(context);
        info.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        info.setTextColor(0x60000000);
        info.setMaxLines(1);
        info.setSingleLine();
        info.setEllipsize(TextUtils.TruncateAt.END);
        info.setGravity(Gravity.TOP);
        layout.addView(info, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, -2, 1.0f, Gravity.TOP, 0, 8, 16, 8));

        arrowImage = new ImageView(context);
        arrowImage.setScaleType(ImageView.ScaleType.CENTER);
        arrowImage.setImageResource(LibraryDrawables.ic_chevron_right_black_24dp);
        // GONE means the chevron takes no space, so the text column reaches the right margin until
        // the chevron is made visible.
        arrowImage.setVisibility(View.GONE);
        addView(arrowImage, LayoutHelper.createLinear(-2, -2, Gravity.CENTER_VERTICAL, 16, 8, 16, 8));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        dividerPaint.setColor(0xffd9d9d9);
        // This width is 1 raw pixel, not 1dp, and the line is drawn at height minus 1 so the whole
        // pixel row lies inside the canvas.
        dividerPaint.setStrokeWidth(1);
        if (needDivider) {
            canvas.drawLine(0, canvas.getHeight() - 1, canvas.getWidth(), canvas.getHeight() - 1, dividerPaint);
        }
    }

    public void setIcon(int resId) {
        icon.setImageResource(resId);
    }

    public void setInfo(CharSequence text) {
        info.setText(text);
    }

    public void setNeedDivider(boolean needDivider) {
        // Only the flag changes; the divider shows or hides on the next draw.
        this.needDivider = needDivider;
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }
}
