/*
 * Base form cell: a blue title above a 48dp-high clickable row that holds a single-line value text
 * and a 24dp action icon on the right. A tap on the row calls showSelector. By default this
 * forwards to the registered SelectDelegate; subclasses override it to open their own picker.
 * setEnableEdit disables the row and switches the optional bottom divider from a solid line to a
 * dotted one. Drawing runs only while the divider is requested, and its paint is one static object
 * shared by all instances.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.library.LibraryDrawables;

public class InputSelectCell extends LinearLayout {

    /**
     * Created by the first instance and reused by all. Its colour is set on every draw, so no
     * instance relies on a colour left by another.
     */
    private static Paint linePaint;
    protected TextView title;
    protected android.widget.FrameLayout container;
    protected TextView valueView;
    protected ImageView actionIcon;
    /**
     * Chooses the solid divider when true and the dotted one when false.
     */
    private boolean editable = true;
    private boolean needDivider;
    private SelectDelegate delegate;

    public InputSelectCell(Context context) {
        super(context);
        init(context);
    }

    public InputSelectCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InputSelectCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (linePaint == null) {
            linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setAlpha(255);
        }
        setOrientation(VERTICAL);

        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        title.setTextColor(0xff3e90cf);
        title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        AndroidUtilities.setMaterialTypeface(title);
        addView(title, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP, 16, 8, 16, 8));

        container = new FrameLayout(context);
        // A disabled row gets no clicks, so setEnableEdit(false) keeps showSelector from running.
        container.setClickable(true);
        container.setBackgroundResource(LibraryDrawables.list_selector);
        container.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelector();
            }
        });
        addView(container, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));

        valueView = new TextView(context);
        valueView.setTextColor(0xff212121);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        valueView.setLines(1);
        valueView.setMaxLines(1);
        valueView.setSingleLine(true);
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        valueView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // The 48dp right margin keeps long values from running under the action icon.
        container.addView(valueView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.LEFT, 0, 0, 48, 0));

        actionIcon = new ImageView(context);
        actionIcon.setScaleType(ImageView.ScaleType.CENTER);
        container.addView(actionIcon, LayoutHelper.createFrame(24, 24, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0, 4, 0));
    }

    public void setDelegate(SelectDelegate selectDelegate) {
        delegate = selectDelegate;
    }

    protected void showSelector() {
        // With no delegate set, a tap does nothing.
        if (this.delegate != null) {
            delegate.onSelect();
        }
    }

    public void setTitleAndValue(CharSequence titleText, CharSequence valueText) {
        title.setText(titleText);
        valueView.setText(valueText);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            int lineHeight = AndroidUtilities.dp(1);
            if (editable) {
                // The solid line is inset 16dp from both sides and drawn 1dp above the bottom.
                linePaint.setColor(0x1E000000);
                canvas.drawLine(AndroidUtilities.dp(16), getHeight() - lineHeight, getWidth() - AndroidUtilities.dp(16), getHeight() - lineHeight, linePaint);
            } else {
                // dashed divider when editing is disabled
                linePaint.setColor(0x44000000);
                // Dotted line: a 1dp dash every 3dp, starting 16dp in and repeating while the dash
                // start is within the full width. At 1 pixel per dp and width 360, startX runs 0,
                // 3, up to 342, giving 115 dashes from x 16 to 358.
                float lineLength = AndroidUtilities.dp(1);
                float spaceLen = AndroidUtilities.dp(16);
                float length = getWidth() - AndroidUtilities.dp(16);
                float startX = 0;
                for (; startX <= length; startX += 3 * lineLength) {
                    canvas.drawLine(spaceLen + startX, getHeight() - lineHeight, spaceLen + startX + lineLength, getHeight() - lineHeight, linePaint);
                }
            }
        }
    }

    public void setAction(int resId) {
        actionIcon.setImageResource(resId);
        // Removes any colour filter left on the icon, so the new drawable shows in its own
        // colours.
        actionIcon.clearColorFilter();
    }

    public void setEnableEdit(boolean enable) {
        editable = enable;
        // Only the flag and the row's enabled state change; the divider style updates on the next
        // draw.
        container.setEnabled(enable);
    }

    public void setNeedDivider(boolean value) {
        needDivider = value;
        // Lets the framework skip onDraw entirely when no divider is wanted.
        setWillNotDraw(!needDivider);
    }

    public void setValue(CharSequence text) {
        valueView.setText(text);
    }

    public void setValueHint(CharSequence text) {
        valueView.setHint(text);
    }

    /**
     * Callback for a tap on the value row when the cell itself opens no picker.
     */
    public static interface SelectDelegate {
        void onSelect();
    }

}
