/*
 * Lists health advice entries fetched by PhysicalBillApi.syncPhysicalAdvice. onCreate builds an
 * action bar, then a frame holding a ListView inside a SwipeRefreshLayout, with an empty-state
 * text above it in the same frame. loadAdvice runs once at creation and again on every
 * pull-to-refresh; it turns the refresh spinner on, then off when the callback arrives. Results go
 * to AdviceAdapter, which renders each entry as one styled text made of up to three titled
 * sections.
 */
package com.welritor.rhealth.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.R;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.data.PhysicalBillApi;
import com.welritor.rhealth.db.entities.AdviceEntity;
import com.welritor.rhealth.ui.cell.HealthAdviceCell;

import java.util.ArrayList;
import java.util.List;

public class HealthAdviceActivity extends BaseActionBarActivity {
    private AdviceAdapter adviceAdapter;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout contentLayout = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        setContentView(contentLayout, actionBar);

        contentLayout.addView(actionBar);

        contentLayout.setBackgroundColor(0xfff0f0f0);

        actionBar.setTitle("健康建议");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                // Item id -1 closes the screen; other ids get only the default handling from
                // super.
                if (id == -1) {
                    finish();
                }
            }
        });

        adviceAdapter = new AdviceAdapter();

        FrameLayout contentFrame = new FrameLayout(this);
        contentLayout.addView(contentFrame, LayoutHelper.createLinear(-1, -1));

        ListView listView = new ListView(this);
        // setDivider(null) resets the divider height to 0, so the 8dp height has to be set after
        // it; the result is an undrawn 8dp gap between rows.
        listView.setDivider(null);
        listView.setDividerHeight(AndroidUtilities.dp(8));
        listView.setAdapter(adviceAdapter);

        refreshLayout = new SwipeRefreshLayout(this);
        refreshLayout.addView(listView, -1, -1);
        // The refresh layout and list are inset 8dp on every side within the frame.
        contentFrame.addView(refreshLayout, LayoutHelper.createLinear(-1, -1, 8, 8, 8, 8));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAdvice();
            }
        });


        // empty
        emptyView = new TextView(this);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        emptyView.setTextColor(getResources().getColor(R.color.md_grey_500));
        emptyView.setText("您还没有收到健康建议");
        emptyView.setVisibility(View.INVISIBLE);
        emptyView.setGravity(Gravity.CENTER);
        // Added after the refresh layout, so it is drawn over the list area in the same frame; it
        // stays INVISIBLE until a load returns no entries.
        contentFrame.addView(emptyView, LayoutHelper.createFrame(-1, -1.0f, Gravity.CENTER, 16.0f, 16.0f, 16.0f, 16.0f));

        // 刷新数据
        loadAdvice();
    }

    private void loadAdvice() {
        // Posted to the view's message queue rather than called directly, so the spinner is
        // switched on after the current layout work, including the first call from onCreate.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        PhysicalBillApi.syncPhysicalAdvice(this, new PhysicalBillApi.ResultCallback<List<AdviceEntity>>() {

            @Override
            public void onComplete(List<AdviceEntity> arg, PhysicalBillApi.RequestException ex) {
                // Whatever the outcome, the spinner is switched off at the end of this callback.
                if (ex == null) {
                    // An empty result leaves the adapter's earlier entries in place and only
                    // reveals emptyView, which entries hide again; a non-null ex also keeps the
                    // current list.
                    if (arg.size() > 0) {
                        adviceAdapter.setAdvices(arg);
                        emptyView.setVisibility(View.INVISIBLE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(HealthAdviceActivity.this, "获取健康建议发生异常", Toast.LENGTH_SHORT).show();
                }
                // Posted the same way as the start, so the stop runs after a start queued earlier.
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }

    /**
     * Keeps its own list; setAdvices copies the given entries into it, so the caller's list is not
     * kept.
     */
    private class AdviceAdapter extends BaseAdapter {
        private List<AdviceEntity> advices;

        public AdviceAdapter() {
            this.advices = new ArrayList<>();
        }

        /**
         * Returns an empty builder when the section text is empty or the literal "null". Otherwise
         * it returns the title colored 0xff0288d1, a newline, then the text. Because the builder
         * is new, bstart is 0; for example, the title "饮食建议：" gives a span from 0 to 5.
         */
        private SpannableStringBuilder buildSection(String titleText, String sectionText) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            if (!TextUtils.isEmpty(sectionText) && !sectionText.equals("null")) {
                builder.append(titleText);
                int bstart = builder.length() - titleText.length();
                int bend = builder.length();
                builder.setSpan(new ForegroundColorSpan(0xff0288d1), bstart, bend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append("\n");
                builder.append(sectionText);
            }
            return builder;
        }

        /**
         * Each later section is added with a blank line before it, and only when it is non-empty.
         * For example, an empty suggest with diet "x" and an empty nutrition gives "\n\n饮食建议：\nx".
         */
        private SpannableStringBuilder buildAdviceText(AdviceEntity advice) {
            String suggest = advice.getSuggest();
            String diet = advice.getDiet();
            String nutrition = advice.getNutrition();

            SpannableStringBuilder builder = buildSection("健康建议：", suggest);

            SpannableStringBuilder sb = buildSection("饮食建议：", diet);
            if (sb.length() > 0) {
                builder.append("\n\n").append(sb);
            }

            sb = buildSection("营养建议：", nutrition);
            if (sb.length() > 0) {
                builder.append("\n\n").append(sb);
            }
            return builder;
        }

        /**
         * Clears first, so a null argument leaves the list empty; notifyDataSetChanged makes the
         * ListView redraw.
         */
        public void setAdvices(List<AdviceEntity> advices) {
            this.advices.clear();
            if (advices != null) {
                this.advices.addAll(advices);
            }
            notifyDataSetChanged();
        }

        @Override
        public AdviceEntity getItem(int position) {
            return advices.get(position);
        }

        @Override
        public int getCount() {
            return advices.size();
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids are not stable across setAdvices calls.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; the cast below relies on every row this adapter creates
            // being a HealthAdviceCell.
            if (convertView == null) {
                convertView = new HealthAdviceCell(HealthAdviceActivity.this);
            }
            final AdviceEntity advice = getItem(position);
            HealthAdviceCell cell = (HealthAdviceCell) convertView;
            cell.setTime(advice.getCreateDate());
            cell.setAdvice(buildAdviceText(advice));
            return convertView;
        }
    }
}
