/*
 * A year and month picker made of two side-by-side wheels. The year wheel lists 1000 up to
 * allYear, the year when the cell was built. The month wheel lists 1 through allMonth + 1, and
 * allMonth is the present month index when allYear is selected and 11 otherwise. Each year change
 * recomputes allMonth and then rebuilds both adapters through updateYear and updateMonth.
 * updateMonth clamps the selected month so it never passes allMonth. getTime reads the result from
 * mCurrentYear and mCurrentMonth.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.rhealth.ui.components.weelview.OnWheelClickedListener;
import com.welritor.rhealth.ui.components.weelview.OnWheelScrollListener;
import com.welritor.rhealth.ui.components.weelview.WheelView;
import com.welritor.rhealth.ui.components.weelview.adapters.NumericWheelAdapter;

import java.util.Calendar;
import java.util.Date;

public class TimeCell extends LinearLayout {

    /**
     * Index 0 holds the year wheel and index 1 the month wheel. updateYear and updateMonth rely on
     * this order.
     */
    private WheelView[] views = new WheelView[2];
    private int[] dayOfMonth = new int[]{0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    int mCurrentYear;
    int mCurrentMonth;
    /**
     * allYear is fixed at construction and is the newest year offered. allMonth is the zero-based
     * index of the last month offered.
     */
    int allYear, allMonth;

    public TimeCell(Context context) {
        super(context);
        init(context);
    }

    public TimeCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TimeCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        Calendar calendar = Calendar.getInstance();
        this.allMonth = calendar.get(Calendar.MONTH);
        this.allYear = calendar.get(Calendar.YEAR);

        // The year wheel must be built first so that it sits on the left. Both slots must be
        // filled before the listener loop below runs.
        initYear(context);
        initMonth(context);

        for (int i = 0; i < views.length; i++) {
            // Each wheel gets this generic listener, which moves to the tapped item. It also gets
            // a listener from initYear or initMonth that updates the stored selection.
            views[i].addClickingListener(new OnWheelClickedListener() {
                public void onItemClicked(WheelView wheel, int itemIndex) {
                    wheel.setCurrentItem(itemIndex);
                }
            });
        }
    }

    public String getTime() {
        // The month is stored zero-based and padded to two digits. For example, mCurrentMonth 2
        // gives "/03" and 10 gives "/11".
        return mCurrentYear + "/" + (mCurrentMonth + 1 > 9 ? mCurrentMonth + 1 : "0" + (mCurrentMonth + 1));
    }

    public void initMonth(final Context context) {
        WheelView wheelView = new WheelView(context);
        this.views[1] = wheelView;

        Calendar calendar = Calendar.getInstance();
        this.mCurrentMonth = calendar.get(Calendar.MONTH);
        // The labels run from 1, but item indices are zero-based Calendar months. Index 0 shows
        // "1", so setCurrentItem(mCurrentMonth) lands on the matching label.
        TimeWheelAdapter mTimeWheelAdapter = new TimeWheelAdapter(context, 1, this.allMonth + 1, this.mCurrentMonth);
        wheelView.setViewAdapter(mTimeWheelAdapter);
        wheelView.setCurrentItem(this.mCurrentMonth);
        wheelView.setCyclic(false);
        addView(wheelView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        wheelView.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
            }

            public void onScrollingFinished(WheelView wheel) {
                // The wheel index is the Calendar month index, because labels start at 1 on item
                // 0.
                mCurrentMonth = wheel.getCurrentItem();
                TimeCell.this.updateMonth(context);
            }
        });
        wheelView.addClickingListener(new OnWheelClickedListener() {
            public void onItemClicked(WheelView wheel, int itemIndex) {
                mCurrentMonth = itemIndex;
                updateMonth(context);
            }
        });
    }

    public void initYear(final Context context) {
        WheelView wheelView = new WheelView(context);
        this.views[0] = wheelView;

        Calendar calendar = Calendar.getInstance();
        this.mCurrentYear = calendar.get(Calendar.YEAR);
        // wheel items start at year 1000
        int yearIndex = this.mCurrentYear - 1000;

        // The range runs 1000..allYear, and yearIndex marks the highlighted item. For example,
        // year 1001 is item 1.
        TimeWheelAdapter mTimeWheelAdapter = new TimeWheelAdapter(context, 1000, this.allYear, yearIndex);
        wheelView.setViewAdapter(mTimeWheelAdapter);
        wheelView.setCurrentItem(yearIndex);
        addView(wheelView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        wheelView.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
            }

            public void onScrollingFinished(WheelView wheel) {
                // allMonth compares the year just chosen with allYear. That year caps the
                // months at the present month. Any other year opens all twelve (index 11).
                allMonth = (allYear == wheel.getCurrentItem() + 1000) ? Calendar.getInstance().get(Calendar.MONTH) : 11;
                // Adds 1000 to turn the wheel index back into a year, the reverse of the
                // subtraction in initYear.
                mCurrentYear = wheel.getCurrentItem() + 1000;
                updateYear(context);
                // updateMonth must run after allMonth is recomputed. For example, say the present
                // month index is 4 and month 9 was chosen in an earlier year. Switching to allYear
                // sets allMonth to 4, and updateMonth pulls the month back to 4.
                updateMonth(context);
            }
        });

        wheelView.addClickingListener(new OnWheelClickedListener() {
            public void onItemClicked(WheelView wheel, int itemIndex) {
                allMonth = (allYear == itemIndex + 1000) ? Calendar.getInstance().get(Calendar.MONTH) : 11;
                mCurrentYear = itemIndex + 1000;
                updateYear(context);
                updateMonth(context);
            }
        });
    }

    public boolean isLeap(int y) {
        // Gregorian rule: divisible by 4 and not by 100, or divisible by 400. So 1900 is not a
        // leap year and 2000 is.
        return (((y % 4) == 0) && ((y % 100) != 0)) || ((y % 400) == 0);
    }

    public void setCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        // Resets to the present year and month. This leaves allMonth as it is.
        mCurrentYear = calendar.get(Calendar.YEAR);
        mCurrentMonth = calendar.get(Calendar.MONTH);
        updateYear(getContext());
        updateMonth(getContext());
    }

    public void setDate(Date time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        // The month is stored before allMonth is recomputed. The clamp in updateMonth then trims
        // it if the given year is allYear and the month lies past the present one.
        mCurrentMonth = calendar.get(Calendar.MONTH);
        // Same rule as the year listener: the given year is compared with allYear.
        allMonth = (allYear == calendar.get(Calendar.YEAR)) ? Calendar.getInstance().get(Calendar.MONTH) : 11;
        mCurrentYear = calendar.get(Calendar.YEAR);
        updateYear(getContext());
        updateMonth(getContext());
    }

    void updateMonth(Context context) {
        // A month past the last one offered is pulled back to it.
        mCurrentMonth = Math.min(mCurrentMonth, allMonth);
        // A new adapter is built each time so its selectedIndex matches the clamped month and the
        // highlight follows the selection.
        TimeWheelAdapter adapter = new TimeWheelAdapter(context, 1, allMonth + 1, mCurrentMonth);
        views[1].setViewAdapter(adapter);
        views[1].setCurrentItem(mCurrentMonth);
    }

    void updateYear(Context context) {
        // The year range stays 1000..allYear. Only the highlighted index and the current item move
        // to mCurrentYear.
        TimeWheelAdapter adapter = new TimeWheelAdapter(context, 1000, allYear, mCurrentYear - 1000);
        views[0].setViewAdapter(adapter);
        views[0].setCurrentItem(mCurrentYear - 1000);
    }


    /**
     * A numeric adapter that draws its one selected item in blue. getItem records the index being
     * built in currentIndex before delegating, so configureTextView, when reached from that call,
     * can compare it with selectedIndex.
     */
    private class TimeWheelAdapter extends NumericWheelAdapter {

        int selectedIndex;
        int currentIndex;

        public TimeWheelAdapter(Context context, int minValue, int maxValue, int selectedIndex) {
            super(context, minValue, maxValue);
            this.selectedIndex = selectedIndex;
            setTextSize(16);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            if (this.currentIndex == this.selectedIndex)
                view.setTextColor(0xFF0000F0);
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            this.currentIndex = index;
            return super.getItem(index, convertView, parent);
        }
    }
}
