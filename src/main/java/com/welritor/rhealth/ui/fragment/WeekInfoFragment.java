/*
 * Shows a weekly health list whose rows are chosen by integer type codes: code 0 gives a
 * WeightWeekTrendCell and any other code a WeekHealthInfoCell. onCreate registers for seven
 * NotificationCenter events and computes body indicators from the logged-in user's family-member
 * record. It then builds itemTypes from a per-user SharedPreferences string, or from defaults if
 * none is stored; onDestroy removes the same seven observers. The inner adapter reads itemTypes,
 * homeUser and weekDay straight from the fragment, so each notification that replaces one of those
 * fields either calls notifyDataSetChanged or pushes the new day into the visible cells. onCreate
 * must run before onCreateView, because the list takes the adapter built there.
 */
package com.welritor.rhealth.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.core.NotificationCenter;
import com.welritor.rhealth.AppApplication;
import com.welritor.rhealth.device.NotificationIds;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.data.UserSession;
import com.welritor.rhealth.library.util2.NumberChecks;
import com.welritor.rhealth.ui.cell.WeekHealthInfoCell;
import com.welritor.rhealth.ui.cell.WeightWeekTrendCell;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WeekInfoFragment extends Fragment implements NotificationCenter.NotificationCenterDelegate {

	private WeekInfoAdapter adapter;
	private ListView listView;
	/**
	 * Row type codes in display order; the list's size is the adapter's row count, and each entry
	 * is that row's view type.
	 */
	private List<Integer> itemTypes;
	/**
	 * Day passed to every cell. It starts as Calendar.DAY_OF_WEEK (Sunday = 1 to Saturday = 7) and
	 * is replaced by the first argument of a bleConnected notification.
	 */
	private int weekDay;
	private float idealWeight;
	private float bmi;
	/**
	 * Slot 0 holds the ideal weight and slot 1 the bmi field scaled by 10000; both stay 0 until
	 * calculateIndicators runs.
	 */
	private float[] indicators = new float[]{0, 0};
	private HomeUserEntity homeUser;
	private FamilyMember familyMember;
	private int sex;
	private NumberChecks numberFormat;
	private final int appType = AppApplication.getFlavorIndex();

	/**
	 * Reloads the user and family member, then derives ideal weight from height. Sex code 1 uses
	 * 0.6 × (height − 70); any other value, including a non-numeric one, uses 0.7 × (height − 80).
	 * Example: height 170 with sex 1 gives 0.6 × 100 = 60, bmi = 60 / 28900 ≈ 0.002076, and
	 * indicators[1] ≈ 20.76. Float.parseFloat throws if the height string is null or not a number.
	 */
	private void calculateIndicators() {
		homeUser = UserSession.getInstance().getUser();
		familyMember = new FamilyMember(homeUser.getId());
		float floatHeight = Float.parseFloat(familyMember.getHeight());
		String stringSex = familyMember.getSex();
		if (NumberChecks.isNumber(stringSex)) {
			sex = new Integer(stringSex);
		} else {
			sex = 0;
		}
		if (sex == 1) {
			idealWeight = (float) (0.6 * (floatHeight - 70));
		} else {
			idealWeight = (float) (0.7 * (floatHeight - 80));
		}
		bmi = idealWeight / (floatHeight * floatHeight);
		indicators[0] = idealWeight;
		indicators[1] = bmi * 10000;
	}

	@Override
	public void didReceivedNotification(int id, Object... args) {
		// These data changes only need the rows rebound from the current fields.
		if (id == NotificationIds.deviceUpdated ||
				id == NotificationIds.recordLoaded ||
				id == NotificationIds.deviceAdded
				) {
			adapter.notifyDataSetChanged();
		} else if (id == NotificationIds.bleConnected) {
			// args[0] must be an Integer day. It is unboxed here and pushed into each visible cell
			// without a full rebind.
			weekDay = (int) args[0];
			int count = listView.getCount();
			// getChildAt returns null past the laid-out children, and the instanceof checks skip
			// null. Rows built later get weekDay from getView.
			for (int i = 0; i < count; i++) {
				View view = listView.getChildAt(i);
				if (view instanceof WeightWeekTrendCell) {
					((WeightWeekTrendCell) view).setCurrentDay(weekDay);
				} else if (view instanceof WeekHealthInfoCell) {
					((WeekHealthInfoCell) view).setCurrentDay(weekDay);
				}
			}
		} else if (id == NotificationIds.healthUpdated) {
			// Replaces the row list with the caller's list; the unchecked cast assumes args[0] is
			// a List of Integer.
			itemTypes = (List<Integer>) args[0];
			adapter.notifyDataSetChanged();
		} else if (id == NotificationIds.bleDisconnected) {
			// Recomputing also reloads homeUser, so rows rebound next use the current user id.
			calculateIndicators();
			adapter.notifyDataSetChanged();
		} else if (id == NotificationIds.measureStarted) {
			// Setting the adapter again makes the list rebuild every row instead of rebinding the
			// existing ones.
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Observers are added before super.onCreate; onDestroy removes these same seven ids.
		NotificationCenter.getInstance().addObserver(this, NotificationIds.bleConnected);
		NotificationCenter.getInstance().addObserver(this, NotificationIds.healthUpdated);
		NotificationCenter.getInstance().addObserver(this, NotificationIds.bleDisconnected);
		NotificationCenter.getInstance().addObserver(this, NotificationIds.deviceUpdated);
		NotificationCenter.getInstance().addObserver(this, NotificationIds.recordLoaded);
		NotificationCenter.getInstance().addObserver(this, NotificationIds.deviceAdded);
		NotificationCenter.getInstance().addObserver(this, NotificationIds.measureStarted);
		super.onCreate(savedInstanceState);
		weekDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		numberFormat = new NumberChecks();
		calculateIndicators();
		itemTypes = new ArrayList<>();
		// The preferences file is named per user id from DBInterface. The stored value holds
		// "type:flag" entries joined by ';'. For example, "0:true;1:false;2:true" gives rows [0,
		// 2].
		SharedPreferences preferences = getActivity().getSharedPreferences("typesText:" + com.welritor.rhealth.db.DBInterface.instance().loadMy().getId(), Context.MODE_PRIVATE);
		String text = preferences.getString("typesText", null);
		if (text != null) {
			String[] texts = text.split(";");
			for (int i = 0; i < texts.length; i++) {
				String[] itemsText = texts[i].split(":");
				// Each entry must contain ':', or itemsText[1] throws
				// ArrayIndexOutOfBoundsException. parseBoolean treats anything but "true" (in any
				// case) as false.
				Boolean addtag = Boolean.parseBoolean(itemsText[1]);
				if (addtag) {
					itemTypes.add(Integer.parseInt(itemsText[0]));
				}
			}
		} else {
			// Default rows are the weight trend alone when appType is 1, otherwise types 0, 1 and
			// 2.
			itemTypes.add(0);
			if (appType != 1) {
				itemTypes.add(1);
				itemTypes.add(2);
			}
		}
		adapter = new WeekInfoAdapter(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The list is the fragment's whole view. It takes the adapter built in onCreate, so rows
		// appear as soon as it is attached.
		listView = new ListView(getActivity());
		listView.setDivider(null);
		// With the divider drawable removed, the 8 dp height leaves blank gaps between rows.
		listView.setDividerHeight(AndroidUtilities.dp(8));
		listView.setAdapter(adapter);
		return listView;
	}

	@Override
	public void onDestroy() {
		NotificationCenter.getInstance().removeObserver(this, NotificationIds.bleConnected);
		NotificationCenter.getInstance().removeObserver(this, NotificationIds.healthUpdated);
		NotificationCenter.getInstance().removeObserver(this, NotificationIds.bleDisconnected);
		NotificationCenter.getInstance().removeObserver(this, NotificationIds.deviceUpdated);
		NotificationCenter.getInstance().removeObserver(this, NotificationIds.recordLoaded);
		NotificationCenter.getInstance().removeObserver(this, NotificationIds.deviceAdded);
		NotificationCenter.getInstance().removeObserver(this, NotificationIds.measureStarted);
		super.onDestroy();
	}

	/**
	 * Adapter with no item objects or ids. Every value it shows is read from the fragment's fields
	 * at bind time.
	 */
	class WeekInfoAdapter extends BaseAdapter {

		private Context context;


		public WeekInfoAdapter(Context context) {
			this.context = context;
		}

		@Override
		public boolean isEnabled(int i) {
			// Rows are display-only and never take clicks or selection.
			return false;
		}

		@Override
		public int getCount() {
			return itemTypes.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public int getItemViewType(int i) {
			// The row's type code is returned as its view type and drives the cell choice in
			// getView.
			return itemTypes.get(i);
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// A recycled view is reused only if it is already the needed cell class; otherwise a
			// new cell is built. Each cell gets its type code, the user id and weekDay.
			int type = getItemViewType(i);
			if (type == 0) {
				WeightWeekTrendCell cell = (view instanceof WeightWeekTrendCell) ? (WeightWeekTrendCell) view : new WeightWeekTrendCell(context);
				cell.setValues(itemTypes.get(i), homeUser.getId(), weekDay);
				view = cell;
			} else {
				WeekHealthInfoCell cell = (view instanceof WeekHealthInfoCell) ? (WeekHealthInfoCell) view : new WeekHealthInfoCell(context);
				if (type == 1) {
					cell.setValues(itemTypes.get(i), homeUser.getId(), weekDay);
				} else {
					cell.setValues(itemTypes.get(i), homeUser.getId(), weekDay);
				}
				view = cell;
			}
			return view;
		}
	}
}
