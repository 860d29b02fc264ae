/*
 * Shows one centred avatar image in an 88-high row, set by resource id through setValue.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

public class AvatarSelectCell extends FrameLayout {

    private ImageView avatarView;

    public AvatarSelectCell(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        avatarView = new ImageView(context);
        // The CENTER scale type draws the image at its own size without scaling, cropping it if it
        // is larger than the 56 box.
        avatarView.setScaleType(ImageView.ScaleType.CENTER);
        addView(avatarView, LayoutHelper.createFrame(56, 56, Gravity.CENTER, 16, 16, 16, 16));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 88 equals 16 + 56 + 16, the image size plus its top and bottom margins.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(88), MeasureSpec.EXACTLY));
    }
    public void setValue(int id) {
        avatarView.setImageResource(id);
    }
}
