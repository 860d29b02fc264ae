/*
 * Shows a scrolling list of seven bar charts for the current session user, one each for weight,
 * fat, water, bones, muscle, calorie and BMI. onCreate reads a day index from the intent and
 * builds the charts through buildChartData, which loads records from HealthInfoStore. It collects
 * them into chartDataList, and WeekCurveAdapter reads that list to give each row one chart. The
 * activity registers for BLE-disconnect notifications in onCreate, ignores them, and unregisters
 * in onDestroy.
 */
package com.welritor.rhealth.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.device.NotificationIds;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.data.HealthInfoStore;
import com.welritor.rhealth.data.UserSession;
import com.welritor.rhealth.ui.cell.BarChartCell;
import com.welritor.rhealth.xszk.R;

import java.util.ArrayList;
import java.util.List;

public class ShowWeekCurveActivity extends BaseActionBarActivity implements NotificationCenter.NotificationCenterDelegate {

	private BarData currentBarData;
	private ArrayList<BarEntry> entries = new ArrayList<>();
	private ArrayList<String> labels = new ArrayList<>();
	private int dayOfWeek;
	private List<HealthInfoEntity> healthInfos;
	private ListView listView;
	private WeekCurveAdapter adapter;
	private HomeUserEntity user;
	private List<BarData> chartDataList = new ArrayList<BarData>();

	@Override
	public void didReceivedNotification(int id, Object... args) {
	}

	/**
	 * Builds a chart for one user and measurement type. The labels and entries fields are new lists
	 * on every call, as each chart keeps its own; currentBarData holds the most recently built one.
	 */
	private BarData buildChartData(String uid, String type) {
		labels = new ArrayList<>();
		entries = new ArrayList<>();
		// Six four-hour slots are used as the x-axis labels, and entry i is drawn at slot i.
		labels.add("0:00-4:00");
		labels.add("4:00-8:00");
		labels.add("8:00-12:00");
		labels.add("12:00-16:00");
		labels.add("16:00-20:00");
		labels.add("20:00-24:00");
		HealthInfoStore infoStore = new HealthInfoStore();
		healthInfos = infoStore.getWeeklyRecords(dayOfWeek, uid, type);
		// Entries follow the order the store returns. Each stored value must parse as a float,
		// because Float.parseFloat throws on any non-numeric text.
		for (int i = 0; i < healthInfos.size(); i++) {
			HealthInfoEntity entity = healthInfos.get(i);
			float value = Float.parseFloat(entity.getValue());
			BarEntry entry = new BarEntry(value, i);
			entries.add(entry);
		}
		BarDataSet dataSet = new BarDataSet(entries, "柱状图");
		dataSet.setBarShadowColor(Color.parseColor("#01000000"));
		ArrayList<BarDataSet> barDataSets = new ArrayList<BarDataSet>();
		barDataSets.add(dataSet);
		dataSet.setValueTextColor(Color.parseColor("#FF8F9D"));
		dataSet.setDrawValues(true);
		BarData barData = new BarData(labels, barDataSets);
		currentBarData = barData;
		return barData;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NotificationCenter.getInstance().addObserver(this, NotificationIds.bleDisconnected);
		user = UserSession.getInstance().getUser();
		Intent intent = getIntent();
		// The intent value is shifted up by one before it reaches the store. If the extra is
		// missing, the default -1 becomes 0.
		dayOfWeek = intent.getIntExtra("dayofweek", -1);
		dayOfWeek = dayOfWeek + 1;
		LinearLayout linearLayout = new ActionBarLayout.LinearLayoutContainer(this);
		ActionBar actionBar = new ActionBar(this);
		linearLayout.addView(actionBar);
		setContentView(linearLayout, actionBar);
		actionBar.setTitle(getString(R.string.weight_curve));
		actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
			@Override
			public void onItemClick(int id) {
				super.onItemClick(id);
				if (id == -1) {
					finish();
				}
			}
		});
		linearLayout.setBackgroundColor(0xfff0f0f0);
		linearLayout.addView(listView = new ListView(this));
		adapter = new WeekCurveAdapter();
		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		// The adapter is attached before the charts are built, but getCount reads chartDataList
		// live, so the list sees all seven entries. Row position follows this call order: 0 is
		// WEIGHT and 6 is BMI.
		chartDataList.add(buildChartData(user.getId(),"WEIGHT"));
		chartDataList.add(buildChartData(user.getId(),"FAT"));
		chartDataList.add(buildChartData(user.getId(),"WATER"));
		chartDataList.add(buildChartData(user.getId(),"BONES"));
		chartDataList.add(buildChartData(user.getId(),"MUSCLE"));
		chartDataList.add(buildChartData(user.getId(),"CALORIE"));
		chartDataList.add(buildChartData(user.getId(),"BMI"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NotificationCenter.getInstance().removeObserver(this, NotificationIds.bleDisconnected);
	}

	public class WeekCurveAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return chartDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The adapter has one view type, so any convertView passed back is a BarChartCell and
			// can be refilled with the chart for this position.
			BarChartCell cell = null;
			if (convertView == null) {
				cell = new BarChartCell(ShowWeekCurveActivity.this);
			}else {
				cell = (BarChartCell) convertView;
			}
			cell.setChartData(chartDataList.get(position));
			return cell;
		}
	}
}
