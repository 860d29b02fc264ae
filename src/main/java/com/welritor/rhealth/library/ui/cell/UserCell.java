/*
 * Draws a list row. The constructor lays out an icon and two single-line texts once. bind fills
 * them for each row and shifts the texts right when there is an icon. onDraw adds the bottom
 * divider when bind asked for it. bind casts the texts' layout params to FrameLayout's, which
 * holds because the constructor adds them to this cell.
 */
package com.welritor.rhealth.library.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

/**
 * Row with an optional icon, a name over an address, and an optional divider at the bottom.
 */
public class UserCell extends FrameLayout {

    private final ImageView iconView;
    private final TextView nameView;
    private final TextView addressView;
    private final Paint dividerPaint = new Paint();
    private boolean needDivider;

    public UserCell(Context context) {
        super(context);
        // FrameLayout skips onDraw by default; without this call the divider would never appear.
        setWillNotDraw(false);
        dividerPaint.setColor(0xffd9d9d9);

        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        addView(iconView, LayoutHelper.createFrame(48, 48, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 8, 0, 8));

        nameView = new TextView(context);
        nameView.setTextColor(0xff212121);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameView.setSingleLine();
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        addView(nameView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 16, 12, 16, 0));

        addressView = new TextView(context);
        addressView.setTextColor(0x8a000000);
        addressView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        addressView.setSingleLine();
        addView(addressView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 16, 38, 16, 12));
    }

    /**
     * @param icon    a drawable resource id, or -1 for none (the texts then start at the left)
     */
    public void bind(int icon, String name, String address, boolean divider) {
        // Any id of zero or less counts as no icon, not only -1.
        boolean hasIcon = icon > 0;
        iconView.setVisibility(hasIcon ? View.VISIBLE : View.GONE);
        if (hasIcon) {
            iconView.setImageResource(icon);
        }
        // With an icon, the texts start at 80 dp: a 16 dp margin, plus the 48 dp icon, plus a 16
        // dp gap. Without one, they move back to 16 dp.
        int left = AndroidUtilities.dp(hasIcon ? 80 : 16);
        ((LayoutParams) nameView.getLayoutParams()).leftMargin = left;
        ((LayoutParams) addressView.getLayoutParams()).leftMargin = left;
        nameView.setText(name);
        addressView.setText(address);
        needDivider = divider;
        // The margins changed, so a new layout is needed; invalidate redraws the divider in its
        // new state.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // Drawn one pixel above the bottom edge, from 16 dp in to the full width.
            canvas.drawLine(AndroidUtilities.dp(16), getHeight() - 1, getWidth(), getHeight() - 1, dividerPaint);
        }
    }
}
