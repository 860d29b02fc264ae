/*
 * A collapsible section with a 48dp coloured title bar (an arrow button and a title) above a
 * content area. addHealthInfo fills that area with rows of SingleValueChartCell. Tapping the arrow
 * calls setOpen with the opposite state: the arrow rotates, and the content slides up or back
 * down, becoming GONE once a close finishes. isEmpty tracks whether content has been added since
 * the last clear. color, once set, tints every chart cell created afterwards. The section starts
 * open and empty.
 */
package com.welritor.rhealth.ui.cell;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.library.ui.cell.SingleValueChartCell;
import com.welritor.rhealth.xszk.R;

import java.util.List;

import rx.functions.Action1;

public class MeasureInfoCell extends LinearLayout {

    /**
     * Set to false by addHealthInfo and to true by clear; it is not derived from the actual
     * children.
     */
    private boolean isEmpty;

    private LinearLayout titleView;
    private ImageView actionView;
    private LinearLayout contentView;
    private TextView title;

    private boolean isOpen;
    /**
     * The content's starting translationY, captured at init; opening animates back to this value.
     */
    private float translationY;
    /**
     * Stays null until setColor is called, and chart cells keep their own default colour while it
     * is null.
     */
    private Integer color;

    public MeasureInfoCell(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        isEmpty = true;
        isOpen = true;
        this.setOrientation(VERTICAL);

        //titleView
        titleView = new LinearLayout(context);
        titleView.setOrientation(HORIZONTAL);
        titleView.setBackgroundResource(R.drawable.actionbar_border_blue);

        //titleView.actionView
        actionView = new ImageView(context);
        actionView.setScaleType(ImageView.ScaleType.CENTER);
        actionView.setImageResource(R.drawable.ic_keyboard_arrow_up_white_24dp);
        actionView.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        titleView.addView(actionView, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        //titleView.text
        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        title.setTextColor(Color.WHITE);
        titleView.addView(title, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER, 0, 0, 16, 0));

        addView(titleView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 48));

        FrameLayout frameLayout = new FrameLayout(context);
        addView(frameLayout, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        //contentView
        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);

        contentView.setPivotY(0);
        translationY = contentView.getTranslationY();

        contentView.setBackgroundResource(R.drawable.bottom_radius_background);
        frameLayout.addView(contentView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout selectFrame = new FrameLayout(context);
        selectFrame.setBackgroundResource(R.drawable.list_selector);
        // Added after contentView in the same FrameLayout at full size, so the list selector is
        // drawn over the content.
        frameLayout.addView(selectFrame, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Only the arrow is subscribed, so tapping the title text or the content does not toggle
        // the section.
        RxViewAction.clickNoDouble(actionView).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                setOpen(!isOpen);
            }
        });
    }

    /**
     * Appends rows and never removes earlier ones, so a caller replacing data must call clear
     * first.
     */
    public void addHealthInfo(List<SingleValueChartCell.ChartValue> values) {
        isEmpty = false;
        int count = values.size();
        // Two columns when the large_layout resource is true, otherwise one.
        int spanCount = this.getResources().getBoolean(R.bool.large_layout) ? 2 : 1;
        int rowCount;
        // Rounds up: 5 values in 2 columns give 3 rows, and 4 values give 2.
        rowCount = count % spanCount == 0 ? count / spanCount : (count / spanCount) + 1;
        int index = 0;
        for (int i = 0; i < rowCount; i++) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            for (int j = 0; j < spanCount; j++) {
                View view;
                int marginLeft;
                int marginRight;
                // Slots past the last value get an empty View with the same weight, so a lone cell
                // in the final row keeps half the width instead of stretching. Example: 5 values
                // in 2 columns leave index 5 as a filler in row 3.
                if (index >= count) {
                    view = new View(getContext());
                    marginLeft = 8;
                    marginRight = 8;
                } else {
                    SingleValueChartCell cell = new SingleValueChartCell(getContext());
                    if (this.color != null) {
                        // The colour is read at this point, so setColor affects only cells created
                        // after it.
                        cell.setColor(this.color);
                    }
                    // Every row except the last draws a divider.
                    cell.setNeedDivider(i < rowCount - 1);
                    cell.setData(values.get(index));
                    view = cell;
                    // Only the outer edges of a row get the 8dp margin; neighbouring cells inside
                    // the row touch.
                    marginLeft = j == 0 ? 8 : 0;
                    marginRight = j == spanCount - 1 ? 8 : 0;
                }
                linearLayout.addView(view, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f, marginLeft, 0, marginRight, 0));
                index++;
            }
            contentView.addView(linearLayout, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Removes all grid rows but leaves the open state and the arrow rotation as they are.
     */
    public void clear() {
        isEmpty = true;
        contentView.removeAllViews();
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public boolean isOpen() {
        return isOpen;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setActionBarBackgroundResource(int backgroundResource) {
        titleView.setBackgroundResource(backgroundResource);
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Returns at once when the state already matches, so repeated calls don't restart an
     * animation.
     */
    public void setOpen(boolean open) {
        if (this.isOpen == open) {
            return;
        }
        this.isOpen = open;
        // Read before any animation starts. Both slides move the content by exactly this height.
        int contentHeight = contentView.getHeight();
        //open
        ObjectAnimator openImageAnim = ObjectAnimator.ofFloat(actionView, "rotation", 180, 0);
        ObjectAnimator openTranslateAnim = ObjectAnimator.ofFloat(contentView, "translationY", -contentHeight, translationY);
        AnimatorSet openSet = new AnimatorSet();
        openSet.play(openImageAnim).with(openTranslateAnim);
        openSet.setDuration(500);
        openSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible at the start because a finished close leaves the content GONE.
                contentView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        //close
        ObjectAnimator closeImageAnim = ObjectAnimator.ofFloat(actionView, "rotation", 0, 180);
        ObjectAnimator closeTranslateAnim = ObjectAnimator.ofFloat(contentView, "translationY", translationY, -contentHeight);
        AnimatorSet closeSet = new AnimatorSet();
        closeSet.play(closeImageAnim).with(closeTranslateAnim);
        closeSet.setDuration(500);
        closeSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The state may have flipped back to open while this close was running; hiding the
                // content then would blank a section that is opening.
                if (!isOpen) {
                    contentView.setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        if (this.isOpen) {
            openSet.start();
        } else {
            closeSet.start();
        }
    }

    public void setTitle(String text) {
        title.setText(text);
    }
}
