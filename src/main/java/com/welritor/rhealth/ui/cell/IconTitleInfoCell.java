/*
 * A horizontal row with an icon on the left and a column holding a title over smaller info text.
 * init builds the view tree once with a default history icon, and setData replaces the title, info
 * and icon together.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.xszk.R;

public class IconTitleInfoCell extends LinearLayout {

    private TextView title;
    private TextView info;
    private ImageView icon;

    /**
     * Both shorter constructors delegate to the three-argument one, so init runs exactly once per
     * instance.
     */
    public IconTitleInfoCell(Context context) {
        this(context, null);
    }

    public IconTitleInfoCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconTitleInfoCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        icon = new ImageView(context);
        // Default icon, shown until setData supplies another.
        icon.setImageResource(R.drawable.icon_history_48);
        this.addView(icon, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER, 16, 16, 8, 16));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The column takes the rest of the row's width after the icon and its margins.
        this.addView(layout, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        title.setTextColor(getResources().getColor(com.welritor.android.R.color.md_grey_900));
        layout.addView(title, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 8, 16, 16, 0));

        info = new TextView(context);
        info.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        info.setTextColor(getResources().getColor(com.welritor.android.R.color.body_text_2));
        // Info gets a bottom margin so its text clears the cell edge, matching the title's top
        // margin.
        layout.addView(info, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM, 8, 0, 16, 16));
    }

    /**
     * icon1 is a drawable resource id; title and info accept styled CharSequence text.
     */
    public void setData(CharSequence title1, CharSequence info1, int icon1) {
        title.setText(title1);
        info.setText(info1);
        icon.setImageResource(icon1);
    }


}
