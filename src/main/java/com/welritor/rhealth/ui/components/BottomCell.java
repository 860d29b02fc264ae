/*
 * Runs a row of equal-width tabs that reports taps to an optional delegate, which may veto them.
 * Each tab is tagged with its child index when it is added. onClick parses that tag, and select
 * asks the delegate, broadcasts an updateData intent and then tells each child implementing
 * ITabCell whether it is the chosen one. mCurrentPosition records the last accepted tap, and
 * setEnable toggles clickability on either side of a given index.
 */
package com.welritor.rhealth.ui.components;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.xszk.R;

public class BottomCell extends LinearLayout implements View.OnClickListener{
    private ViewPager pager;
    private BottomCellDelegate delegate;
    private Context mContext;
    private int mCurrentPosition;

    public BottomCell(Context context) {
        super(context);
        init(context);
    }

    public BottomCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BottomCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    private void onSelectedChanged(int position) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            // The wrappers made by addTab(View) are plain FrameLayouts, so this check skips them.
            if (child instanceof ITabCell) {
                ((ITabCell) child).onSelectChanged(i == position);
            }
        }
    }

    public TabIconCell addTab() {
        TabIconCell cell = new TabIconCell(mContext);
        cell.setClickable(true);
        cell.setBackgroundResource(R.drawable.list_selector);
        cell.setOnClickListener(this);
        // The tag is the index this child will have, so it stays correct only while tabs are
        // appended and never removed or reordered.
        cell.setTag(getChildCount());
        // A zero width with a weight of 1 gives every tab an equal share of the row.
        addView(cell, LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 1.0f));
        return cell;
    }

    public void addTab(View view) {
        FrameLayout mFrameLayout = new FrameLayout(mContext);
        mFrameLayout.setTag(getChildCount());
        addView(mFrameLayout, LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 1.0f));
        mFrameLayout.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
    }

    public int getSelected() {
        return mCurrentPosition;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag != null) {
            // Tags are stored as Integer, so toString followed by parseInt returns the same index.
            int position = Integer.parseInt(tag.toString());
            boolean r = select(position);
            if (!r) {
                // A vetoed tap leaves mCurrentPosition unchanged and shakes the tapped tab
                // instead.
                AndroidUtilities.shakeView(v, 2, 0);
            } else {
                mCurrentPosition = position;
            }
        }
    }

    public boolean select(int position) {
        // With no delegate, every selection is accepted; a delegate returning false stops both the
        // broadcast and the redraw of the selection state.
        if (delegate != null && !delegate.onTabSelected(position)) {
            return false;
        }

        Intent intent = new Intent();
        intent.setAction("updateData");
        // The broadcast position is one-based: tapping the first tab (index 0) sends 1.
        intent.putExtra("position",position+1);
        mContext.sendBroadcast(intent);

        onSelectedChanged(position);

        return true;
    }

    public void setDelegate(BottomCellDelegate delegate) {
        this.delegate = delegate;
    }
    public void setEnable(boolean enable,int currentPosition){
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            // Example with four tabs, enable true and currentPosition 1: tabs 0 and 1 become
            // unclickable, and tabs 2 and 3 become clickable. With enable false, both groups are
            // inverted.
            if(i>currentPosition) {
                view.setClickable(enable);
            }else{
                view.setClickable(!enable);
            }
        }
    }

    /**
     * The selection is drawn and mCurrentPosition is stored even if the delegate vetoes. A tap
     * through onClick updates mCurrentPosition only when the delegate accepts it.
     */
    public void setSelected(int position){
        onSelectedChanged(position);
        select(position);
        mCurrentPosition=position;
    }
    public void setUpWithPager(ViewPager viewPager) {
        pager = viewPager;
    }

    public interface BottomCellDelegate {
        boolean onTabSelected(int position);
    }
}
