/*
 * A vertical group block: a single-line header with white 18dp text on a blue-bordered background,
 * and below it a vertical container with a rounded-bottom background. setTitle sets the header
 * text.
 */
package com.welritor.rhealth.library.ui.cell;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.library.LibraryDrawables;

public class GroupTagCell extends LinearLayout {
    private TextView titleView;
    private LinearLayout contentLayout;

    public GroupTagCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GroupTagCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        titleView = new TextView(context);
        titleView.setBackgroundResource(LibraryDrawables.actionbar_border_blue);
        titleView.setTextColor(0xffffffff);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        // Max lines, end ellipsis and single-line mode together keep a long title on one line, cut
        // with an ellipsis.
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine(true);
        // Padding is 16dp left and right and 12dp top and bottom, inside the blue background.
        titleView.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(12), AndroidUtilities.dp(16), AndroidUtilities.dp(12));

        addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(VERTICAL);
        // The bottom-radius background lets the container close off the block under the header.
        contentLayout.setBackgroundResource(LibraryDrawables.bottom_radius_background);

        // Both children span the full width, so the header and the container line up edge to edge.
        addView(contentLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setIfSingle(boolean isSingle) {
    }
}
