/*
 * Hosts a seven-column GridView inside a full-size LinearLayout and fixes the view's height at
 * 288dp. The grid's items come from whatever ListAdapter is passed to setGridAdapter, and the grid
 * centers them.
 */
package com.welritor.rhealth.ui.components;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.xszk.R;

public class ShowWeekView extends FrameLayout {
    private GridView gridView;
    private Paint paint;

    public ShowWeekView(Context context) {
        super(context);
        initView(context);
    }

    public ShowWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ShowWeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setStrokeWidth(5);
            paint.setColor(getResources().getColor(R.color.theme_primary));
        }
        LinearLayout layout = new LinearLayout(context);
        gridView = new GridView(context);
        // With seven columns, an adapter with 14 items fills exactly two rows, while one with 10
        // items leaves the second row three cells short.
        gridView.setNumColumns(7);
        gridView.setGravity(Gravity.CENTER);
        layout.addView(gridView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        addView(layout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width comes from the parent. The height is always 288dp, however many rows the
        // adapter produces, so rows beyond that height scroll inside the grid.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(288), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setWillNotDraw(false);
    }

    /**
     * Replaces any earlier adapter. Every constructor calls initView, so the grid already exists
     * when this runs.
     */
    public void setGridAdapter(ListAdapter adapter) {
        gridView.setAdapter(adapter);
    }
}
