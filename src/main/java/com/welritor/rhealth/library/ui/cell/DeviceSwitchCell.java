/*
 * A 96dp-high device row with a 100x80dp image on the left, a 16dp title above a 14dp subtitle, a
 * switch the user can't toggle directly, and an overflow button at the right edge.
 * setConnectingAnimation(true) attaches the single reused dots drawable to the left of the
 * subtitle and starts it, while false detaches and stops it. setSwitch updates the checked state
 * and always turns the connecting dots off. Overflow clicks go to the Rx action given to
 * setMoreDelegate.
 */
package com.welritor.rhealth.library.ui.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.log.FileLog;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.ActionBar.SimpleTextView;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.Switch;
import com.welritor.images.ui.CloudImageView;
import com.welritor.rhealth.library.LibraryDrawables;
import com.welritor.rhealth.library.ui.components.TypingDotsDrawable;

import rx.functions.Action1;

public class DeviceSwitchCell extends FrameLayout {

    private CloudImageView avatarView;
    private SimpleTextView titleView;
    private SimpleTextView subtitleView;
    private Switch switchView;
    private ImageView moreButton;
    private TypingDotsDrawable typingDrawable;

    public DeviceSwitchCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DeviceSwitchCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        typingDrawable = new TypingDotsDrawable(0x8a000000);
        setBackgroundResource(LibraryDrawables.corner_background);
        avatarView = new CloudImageView(context);
        // A 100dp-wide, 80dp-high image box that is centered vertically, leaving 8dp above and
        // below it in the 96dp row, and is not made round.
        addView(avatarView, LayoutHelper.createFrame(100, 80, Gravity.CENTER_VERTICAL | Gravity.LEFT, 16, 0, 0, 0));

        titleView = new SimpleTextView(context);
        titleView.setTextColor(0xff212121);
        titleView.setTextSize(16);
        // The 132dp left margin is the 16dp inset plus the 100dp image plus a 16dp gap, and the
        // 24dp top margin mirrors the subtitle's 24dp bottom margin.
        addView(titleView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 132, 24, 120, 0));

        subtitleView = new SimpleTextView(context);
        subtitleView.setTextColor(0x8a000000);
        subtitleView.setTextSize(14);
        addView(subtitleView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT, 132, 0, 120, 24));

        switchView = new Switch(context);
        // The switch doesn't copy the row's pressed state and takes no focus or clicks, so only
        // setSwitch changes it.
        switchView.setDuplicateParentStateEnabled(false);
        switchView.setFocusable(false);
        switchView.setFocusableInTouchMode(false);
        switchView.setClickable(false);
        // The 56dp right margin keeps the 72dp switch clear of the 56dp overflow button at the
        // right edge.
        addView(switchView, LayoutHelper.createFrame(72, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 56, 0));
        switchView.setChecked(false);

        moreButton = new ImageView(context);
        moreButton.setScaleType(ImageView.ScaleType.CENTER);
        moreButton.setImageResource(LibraryDrawables.ic_more_vert_black_24dp);
        moreButton.setBackgroundResource(LibraryDrawables.list_selector);
        addView(moreButton, LayoutHelper.createFrame(56, LayoutHelper.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always exactly 96dp, whatever the parent's spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(96), MeasureSpec.EXACTLY));
    }

    public void setConnectingAnimation(boolean force) {
        if (force) {
            // If attaching or starting the dots throws, the exception is logged and the method
            // returns normally.
            try {
                subtitleView.setLeftDrawable(typingDrawable);
                typingDrawable.start();
            } catch (Exception e) {
                FileLog.e(e);
            }
        } else {
            subtitleView.setLeftDrawable(null);
            typingDrawable.stop();
        }
    }

    public void setMoreDelegate(Action1 action1){
        // Clicks filtered by RxViewAction.clickNoDouble are forwarded to the action, and the
        // returned subscription is not stored.
        RxViewAction.clickNoDouble(moreButton).subscribe(action1);
    }

    public void setSwitch(boolean b) {
        // Both on and off end the connecting state, because setConnectingAnimation(false) always
        // follows.
        switchView.setChecked(b);
        setConnectingAnimation(false);
    }
}
