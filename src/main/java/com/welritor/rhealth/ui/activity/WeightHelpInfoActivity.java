/*
 * Shows a fixed help screen for the weight scale: a yellow hint banner above a list of five
 * display-symbol explanations, each with a title, a description and an icon. onCreate builds the
 * action bar, adds the banner, fills the shared items list through addHelpItems and only then
 * attaches HelpAdapter, which reads that list by position. The list never changes afterwards, so
 * the adapter never needs to notify.
 */
package com.welritor.rhealth.ui.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.ui.cell.IconTitleInfoCell;
import com.welritor.rhealth.xszk.R;

import java.util.ArrayList;
import java.util.List;

public class WeightHelpInfoActivity extends BaseActionBarActivity {

    /**
     * Filled in onCreate by addHelpItems; HelpAdapter reads it directly, so its order is the
     * on-screen order.
     */
    private List<HelpItem> items = new ArrayList<>();

    /**
     * Adds five entries in display order, each pairing a title and description with the drawable
     * shown beside them.
     */
    private void addHelpItems() {
        items.add(new HelpItem("低电量提示", "当显示器显示此标志时，表示电池电量低，请更换电池", R.drawable.weight_lo));
        items.add(new HelpItem("超载提示", "当显示器显示此标志时，表示超载(最大秤量在产品上有提示)，请下称以防损坏产品", R.drawable.weight_err));
        items.add(new HelpItem("脂肪率偏低提示", "当显示器显示此标志时,表示脂肪率偏低,请注意增加营养", R.drawable.weight_errl));
        items.add(new HelpItem("脂肪率偏高提示", "当显示器显示此标志时,表示脂肪率偏高,请注意饮食,加强体育锻炼", R.drawable.weight_errh));
        items.add(new HelpItem("重测", "当关机前显示器出现此标志时,表示本次测量结果存在误差,需要重新测量以获得准确数据", R.drawable.weight_e));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout contentHost = new ActionBarLayout.LinearLayoutContainer(this);
        contentHost.setBackgroundColor(0xfff0f0f0);
        ActionBar actionBar = new ActionBar(this);
        contentHost.addView(actionBar);
        setContentView(contentHost, actionBar);

        actionBar.setTitle("测量须知");
        // The menu is created empty; the only id handled is -1, which closes the screen.
        actionBar.createMenu();
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                if (id == -1) {
                    finish();
                }
            }
        });

        TextView hintView = new TextView(this);
        hintView.setText("测量时，请等待秤屏幕数字闪烁后再离开秤。");
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        hintView.setTextColor(getResources().getColor(com.welritor.android.R.color.body_text_2));
        hintView.setBackgroundColor(getResources().getColor(com.welritor.android.R.color.md_yellow_50));
        hintView.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(8), AndroidUtilities.dp(16), AndroidUtilities.dp(8));

        contentHost.addView(hintView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        // Items are added before the adapter is attached, so the first layout pass already sees
        // all five rows.
        addHelpItems();
        ListView listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(AndroidUtilities.dp(8));
        listView.setAdapter(new HelpAdapter());
        contentHost.addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 8, 8, 8, 8));
    }

    /**
     * Plain holder whose public fields are set once in the constructor; iconRes is a drawable
     * resource id.
     */
    private class HelpItem {
        public String title;
        public String description;
        public int iconRes;

        public HelpItem(String title, String description, int iconRes) {
            this.title = title;
            this.description = description;
            this.iconRes = iconRes;
        }
    }

    private class HelpAdapter extends BaseAdapter {

        /**
         * Returns HelpItem instead of Object, so getView reads its fields without a cast.
         */
        @Override
        public HelpItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused when given; every row is an IconTitleInfoCell, so the cast
            // below holds.
            View view = convertView;
            if (view == null) {
                view = new IconTitleInfoCell(WeightHelpInfoActivity.this);
            }
            IconTitleInfoCell iconTitleInfoCell = (IconTitleInfoCell) view;
            HelpItem item = getItem(position);
            iconTitleInfoCell.setData(item.title, item.description, item.iconRes);
            // The background is set on every bind, recycled or new, so each row shows the
            // corner_background drawable.
            iconTitleInfoCell.setBackgroundResource(R.drawable.corner_background);
            return view;
        }
    }
}
