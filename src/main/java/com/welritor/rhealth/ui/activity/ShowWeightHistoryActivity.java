/*
 * Lists the session user's weight history, with the newest data reloaded whenever a device-updated
 * notification arrives. onCreate inflates the layout and loads the records from HealthInfoStore
 * into the shared records list. WeightHistoryAdapter renders that list as value and date rows, and
 * the empty-state text is shown only when the list is empty. Tapping a row opens
 * OneTimeDataActivity for that record's timestamp, and the floating button opens TWeightActivity
 * for a new entry. The observer registered in onCreate is removed in onDestroy.
 */
package com.welritor.rhealth.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welritor.android.core.NotificationCenter;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.device.NotificationIds;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.data.HealthInfoStore;
import com.welritor.rhealth.data.UserSession;
import com.welritor.rhealth.library.util2.RecentCalendarValues;
import com.welritor.rhealth.xszk.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ShowWeightHistoryActivity extends BaseActionBarActivity implements NotificationCenter.NotificationCenterDelegate {
	private ListView listView;
	private List<HealthInfoEntity> records;
	private WeightHistoryAdapter adapter;
	private TextView emptyView;
	private FloatingActionButton addButton;
	private HomeUserEntity user;

	public ShowWeightHistoryActivity() {
		RecentCalendarValues.getInstance();
	}

	/**
	 * Registered only for deviceUpdated in onCreate. Each call reloads the user's weight history,
	 * refreshes the list and shows the empty text when no records come back.
	 */
	@Override
	public void didReceivedNotification(int id, Object... args) {
		if (id == NotificationIds.deviceUpdated) {
			adapter.notifyDataSetChanged();
		}

		HealthInfoStore infoStore = new HealthInfoStore();
		records.clear();
		records = infoStore.getWeightHistory(user.getId());
		adapter.notifyDataSetChanged();
		emptyView.setVisibility(records.size() > 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NotificationCenter.getInstance().addObserver(this, NotificationIds.deviceUpdated);
		// The second argument is the id of the action bar view inside the inflated layout, which
		// getMyActionBar then returns.
		setContentView(R.layout.device_show_layout, com.welritor.android.R.id.action_bar);
		ActionBar myActionBar = getMyActionBar();
		myActionBar.setTitle(getString(R.string.historical_records));
		myActionBar.setBackgroundColor(getResources().getColor(R.color.theme_primary));

		listView = (ListView) findViewById(R.id.device_list);
		emptyView = (TextView) findViewById(R.id.empty);
		emptyView.setText(getResources().getString(R.string.no_record_tip));
		addButton = (FloatingActionButton) findViewById(R.id.fab);
		user = UserSession.getInstance().getUser();

		HealthInfoStore infoStore = new HealthInfoStore();
		records = infoStore.getWeightHistory(user.getId());
		// A null result becomes an empty list, so getCount and the empty-view check can rely on
		// records being non-null.
		if (records == null) {
			records = new ArrayList<HealthInfoEntity>();
		}
		if (records.size() > 0) {
			emptyView.setVisibility(View.GONE);
		}else {
			emptyView.setVisibility(View.VISIBLE);
		}
		adapter = new WeightHistoryAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ShowWeightHistoryActivity.this, OneTimeDataActivity.class);
				// The record's creation time in seconds identifies which measurement
				// OneTimeDataActivity should show.
				intent.putExtra("measureTime", records.get(position).getCreatedate());
				startActivity(intent);
			}
		});
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShowWeightHistoryActivity.this, TWeightActivity.class);
				intent.putExtra("flag", 1);
				// Opens the weight entry screen with flag 1 and request code 2.
				startActivityForResult(intent, 2);

			}
		});
		myActionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
			@Override
			public void onItemClick(int id) {
				if (id == -1) {
					onBackPressed();
				}
			}
		});
		// Adds a menu item with id 1. The click handler above only reacts to the back item, id -1.
		myActionBar.createMenu().addItem(1, com.welritor.android.R.drawable.ic_ab_other);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NotificationCenter.getInstance().removeObserver(this, NotificationIds.deviceUpdated);
	}

	class WeightHistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return records.size();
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
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// The holder caches the two TextViews on the row's tag so recycled rows skip the
			// findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ShowWeightHistoryActivity.this).inflate(R.layout.list_item_layout, null);
				holder.valueText = (TextView) convertView.findViewById(R.id.value);
				holder.dateText = (TextView) convertView.findViewById(R.id.date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HealthInfoEntity entity = records.get(position);
			// createdate is in seconds. It is widened to long before multiplying to milliseconds,
			// because a value such as 1,700,000,000 times 1000 would overflow int.
			long createdate = (long) entity.getCreatedate() * 1000;
			// The date pattern comes from a string resource, so its layout can follow the app's
			// localisation.
			String timeStyle = getString(R.string.history_time);
			SimpleDateFormat format = new SimpleDateFormat(timeStyle);
			String date = format.format(createdate);
			holder.dateText.setText(date);
			holder.dateText.setTextColor(Color.parseColor("#cccccc"));
			DecimalFormat df=new DecimalFormat(".00");
			String value = entity.getValue();
			// The stored value string is shown as-is, without numeric formatting.
			holder.valueText.setText(value);
			return convertView;
		}

		class ViewHolder {
			TextView valueText;
			TextView dateText;
		}
	}


}
