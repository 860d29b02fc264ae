/*
 * Builds a checkable list row from a check icon, a single-line label that takes the spare width,
 * and an action icon. The action icon stays hidden until it is given an image or a click listener.
 * The row's own click listener flips the checked flag, tinting the check icon green when checked
 * and grey otherwise; setChecked applies the same tint without flipping. When divider is set,
 * onDraw draws a 1dp line along the bottom edge.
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

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.library.ColorResources;
import com.welritor.rhealth.library.LibraryDrawables;

/**
 * 选择标签项
 */
public class SelectTagCell extends LinearLayout {

    private ImageView checkIcon;
    private TextView tagText;
    private ImageView actionIcon;
    /**
     * Tracks the check icon's tint; both the click listener and setChecked keep the two in step.
     */
    private boolean checked;
    private boolean divider;

    public SelectTagCell(Context context, AttributeSet attrs, int styleId) {
        super(context, attrs, styleId);
        initViews(context);
    }

    public SelectTagCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(HORIZONTAL);

        setBackgroundResource(LibraryDrawables.list_selector);
        checked = false;
        checkIcon = new ImageView(context);
        checkIcon.setImageResource(LibraryDrawables.ic_check_circle_white_24dp);
        checkIcon.setColorFilter(getResources().getColor(ColorResources.md_grey_300));
        // The 16dp padding on every side enlarges the icon's layout and touch area without
        // changing the drawable.
        checkIcon.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16));

        tagText = new TextView(context);
        tagText.setText("TagText");
        tagText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        tagText.setTextColor(getResources().getColor(ColorResources.md_grey_900));
        tagText.setGravity(Gravity.CENTER_VERTICAL);
        tagText.setMaxLines(1);
        tagText.setEllipsize(TextUtils.TruncateAt.END);
        tagText.setSingleLine(true);

        actionIcon = new ImageView(context);
        actionIcon.setImageResource(LibraryDrawables.ic_help_white_24dp);
        actionIcon.setColorFilter(getResources().getColor(ColorResources.md_grey_300));
        actionIcon.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16));
        actionIcon.setVisibility(GONE);

        addView(checkIcon, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Weight 1 makes the label absorb the width left between the two icons, and the
        // single-line end ellipsis cuts long tags.
        addView(tagText, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f, Gravity.CENTER_VERTICAL));
        addView(actionIcon, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // A View holds one click listener, so a later setOnClickListener from outside replaces
        // this toggle.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tint is chosen from the state before it flips: an unchecked row turns green
                // and becomes checked.
                if (checked) {
                    checkIcon.setColorFilter(getResources().getColor(ColorResources.md_grey_300));
                } else {
                    checkIcon.setColorFilter(getResources().getColor(ColorResources.md_green_300));
                }
                checked = !checked;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (divider) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(getResources().getColor(ColorResources.divider_1));
            paint.setStrokeWidth(AndroidUtilities.dp(1f));
            float start = 0;
            float stop = canvas.getWidth();
            // y is the full canvas height, which places the line on the bottom edge.
            float y = canvas.getHeight();
            canvas.drawLine(start, y, stop, y, paint);
        }
    }

    /**
     * Both this method and setOnActionViewClickListener make the icon visible, so either call
     * alone reveals it.
     */
    public void setActionImage(int imgRes) {
        actionIcon.setVisibility(VISIBLE);
        actionIcon.setImageResource(imgRes);
    }

    /**
     * Unlike a click, this sets the state directly, so calling it twice with true leaves the row
     * checked.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            checkIcon.setColorFilter(getResources().getColor(ColorResources.md_green_300));
        } else {
            checkIcon.setColorFilter(getResources().getColor(ColorResources.md_grey_300));
        }
    }

    public void setDivider(boolean divider) {
        this.divider = divider;
    }

    public void setOnActionViewClickListener(OnClickListener l) {
        actionIcon.setVisibility(VISIBLE);
        actionIcon.setOnClickListener(l);
    }

    public void setTagText(String text) {
        tagText.setText(text);
    }
}
