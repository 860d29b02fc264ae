/*
 * Shows a single device image centered on the theme's primary color. setDeviceIcon swaps the
 * drawable by resource ID. The cell has no size override, so its height comes from the layout it
 * is placed in.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.xszk.R;

public class DeviceHeadCell extends FrameLayout {
    private ImageView deviceIcon;

    public DeviceHeadCell(Context context) {
        super(context);
        init(context);
    }

    public DeviceHeadCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DeviceHeadCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setBackgroundResource(R.color.theme_primary);
        deviceIcon = new ImageView(context);
        addView(deviceIcon, LayoutHelper.createFrame(-2, -2, Gravity.CENTER));
    }

    /**
     * Takes a drawable resource ID and replaces any image set earlier.
     */
    public void setDeviceIcon(int icon) {
        deviceIcon.setImageResource(icon);
    }
}
