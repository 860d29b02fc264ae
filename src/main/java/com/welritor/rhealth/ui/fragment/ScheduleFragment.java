/*
 * Shows a seven-row list for the current user: three measurement cells for weight, blood pressure
 * and glucose, three trend rows and one device row, and each row opens an activity when tapped.
 * The load methods fill the text fields from health-record queries for one day of the week, and
 * ScheduleAdapter reads those fields whenever the list rebinds. onActivityCreated loads the user,
 * fills the texts, builds the adapter and assigns row positions, in that order, before it attaches
 * the adapter. NotificationCenter events registered in onViewCreated later reload the texts or
 * switch the day on display.
 */
package com.welritor.rhealth.ui.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.core.NotificationCenter;
import com.welritor.rhealth.data.HealthInfoRepository;
import com.welritor.rhealth.data.HealthInfoStore;
import com.welritor.rhealth.data.UserSession;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.device.NotificationIds;
import com.welritor.rhealth.ui.activity.BPMeasureActivity;
import com.welritor.rhealth.ui.activity.GluMeasureActivity;
import com.welritor.rhealth.ui.activity.MyDeviceActivity;
import com.welritor.rhealth.ui.activity.OneDayBpTrendActivity;
import com.welritor.rhealth.ui.activity.OneDayGluTendActivity;
import com.welritor.rhealth.ui.activity.OneDayTrendActivity;
import com.welritor.rhealth.ui.activity.TWeightActivity;
import com.welritor.rhealth.ui.components.WeightMeasureCell;
import com.welritor.rhealth.xszk.R;

import java.util.Calendar;
import java.util.HashMap;

public class ScheduleFragment extends Fragment implements NotificationCenter.NotificationCenterDelegate {
    private HomeUserEntity user;
    /**
     * Calendar's 1-based DAY_OF_WEEK of the day whose data is on display. The weight row can be
     * opened only while this equals the real current day.
     */
    private int todayDay;

    /**
     * Texts bound into the measurement cells. Each one holds "----" when its query finds no
     * record.
     */
    private String weightText;
    private String bpText;
    private String bpPrevText;
    private String gluText;

    /**
     * Row positions set by layoutRows. itemCount is what getCount returns, so it stays 0 and the
     * list stays empty until layoutRows runs.
     */
    private int itemCount;
    private int weightRow;
    private int weightTrendRow;
    private int bpRow;
    private int bpTrendRow;
    private int gluRow;
    private int gluTrendRow;
    private int deviceRow;

    /**
     * 0-based weekday, with Sunday as 0. The loaders receive dayIndex + 1 to turn it back into
     * Calendar's 1-based value. The trend activities receive it unchanged as "dayofweek".
     */
    private int dayIndex;
    private ListView listView;
    private ScheduleAdapter adapter;

    /**
     * Weight read from FamilyMember for the user. It is shown as the secondary text of the weight
     * cell.
     */
    private String weightValue;

    /**
     * The last type-1 cell bound by getView. It can be the weight, blood-pressure or glucose cell.
     */
    private WeightMeasureCell weightCell;

    public ScheduleFragment() {
        new HashMap<>();
        // For example, a Tuesday gives DAY_OF_WEEK 3, so dayIndex is 2.
        dayIndex = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        itemCount = 0;
    }

    /**
     * Sets bpText to the latest systolic value and bpPrevText to the diastolic value for the given
     * 1-based day, then refreshes the list. When there is no systolic record, both texts become
     * "----". user and adapter must already be set, so this can only run after onActivityCreated.
     */
    private void loadBloodPressure(int dayOfweek) {
        HealthInfoEntity systolic = new HealthInfoRepository().getLatestSystolic(dayOfweek, user.getId());
        HealthInfoEntity diastolic = new HealthInfoRepository().getLatestDiastolic(dayOfweek, user.getId());
        if (systolic == null) {
            bpPrevText = "----";
            bpText = "----";
        } else {
            bpText = systolic.getValue();
            bpPrevText = diastolic.getValue();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Reloads gluText for the given 1-based day and rebinds the list. It needs the adapter to
     * exist.
     */
    private void loadGlucose(int dayOfweek) {
        HealthInfoEntity glucose = new HealthInfoRepository().getLatestGlucose(dayOfweek, user.getId());
        gluText = (glucose == null) ? "----" : glucose.getValue();
        adapter.notifyDataSetChanged();
    }

    /**
     * Reloads weightText for the given 1-based day from HealthInfoStore and rebinds the list.
     */
    private void loadWeight(int dayOfweek) {
        HealthInfoEntity recordBefore = new HealthInfoStore().getWeightRecordBefore(dayOfweek, user.getId());
        weightText = (recordBefore == null) ? "----" : recordBefore.getValue();
        adapter.notifyDataSetChanged();
    }

    /**
     * The refresh methods always query the real current day, not dayIndex. After a day switch they
     * still load today's values.
     */
    private void refreshGlucose() {
        loadGlucose(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
    }

    private void refreshWeight() {
        loadWeight(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
    }

    private void refreshBloodPressure() {
        loadBloodPressure(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
    }


    /**
     * Assigns positions in a fixed order: weight 0, weight trend 1, blood pressure 2, its trend 3,
     * glucose 4, its trend 5, device 6. itemCount ends at 7. getView and the click handler compare
     * positions against these fields, so reordering these lines reorders the list. The adapter
     * must exist before this is called.
     */
    public void layoutRows() {
        itemCount = 0;
        weightRow = itemCount++;
        weightTrendRow = itemCount++;
        bpRow = itemCount++;
        bpTrendRow = itemCount++;
        gluRow = itemCount++;
        gluTrendRow = itemCount++;
        deviceRow = itemCount++;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // Each branch either rereads values for the real current day, switches the displayed day
        // to one carried in the event, or rereads the FamilyMember weight.
        if (id == NotificationIds.deviceUpdated) {
            refreshWeight();
        } else if (id == NotificationIds.bleConnected) {
            // args[0] is read as a 0-based weekday. The cast fails if the first argument is not an
            // Integer.
            dayIndex = (int) args[0];
            // getChildAt indexes only the visible children, so the first visible position is
            // subtracted. When the weight row is scrolled out of view the result is not a
            // WeightMeasureCell, and the visibility update is skipped.
            View weightView = listView.getChildAt(weightRow - listView.getFirstVisiblePosition());
            if (weightView instanceof WeightMeasureCell) {
                WeightMeasureCell cell = (WeightMeasureCell) weightView;
                // The measure-now text is shown only for the real current day. For example,
                // dayIndex 2 + 1 = 3 matches a Tuesday.
                if (dayIndex + 1 != Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
                    cell.measureNowText.setVisibility(View.GONE);
                } else {
                    cell.measureNowText.setVisibility(View.VISIBLE);
                }
            }
            // user is reread from the session before the queries, because they use its id.
            user = UserSession.getInstance().getUser();
            loadWeight(dayIndex + 1);
            loadBloodPressure(dayIndex + 1);
            loadGlucose(dayIndex + 1);
            // todayDay follows the selected day, so the weight row click check compares against
            // the day now on display.
            todayDay = dayIndex + 1;
        } else if (id == NotificationIds.bleDisconnected) {
            // Only weightValue changes here, so the weight cell's secondary text is refreshed from
            // FamilyMember.
            user = UserSession.getInstance().getUser();
            FamilyMember familyMember = new FamilyMember(user.getId());
            weightValue = familyMember.getWeight();
            adapter.notifyDataSetChanged();
        } else if (id == NotificationIds.measureFinished) {
            user = UserSession.getInstance().getUser();
            FamilyMember familyMember = new FamilyMember(user.getId());
            weightValue = familyMember.getWeight();
            adapter.notifyDataSetChanged();
        } else if (id == NotificationIds.measureStarted) {
            // A started measurement reloads all three measurement texts for the real current day.
            refreshWeight();
            refreshBloodPressure();
            refreshGlucose();
        } else if (id == NotificationIds.recordLoaded) {
            refreshBloodPressure();
        } else if (id == NotificationIds.deviceAdded) {
            refreshGlucose();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // user must be loaded first, because every loader below reads user.getId().
        user = DBInterface.instance().loadMy();
        FamilyMember familyMember = new FamilyMember(user.getId());
        weightValue = familyMember.getWeight();

        IntentFilter filter = new IntentFilter();
        filter.addAction("updateData");

        // Starts with the real current day. While dayIndex still matches today, the weight row
        // stays editable.
        todayDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // The *Day loaders do not notify the adapter, so they can run before the adapter is
        // created.
        loadWeightDay(dayIndex + 1);
        loadBloodPressureDay(dayIndex + 1);
        loadGlucoseDay(dayIndex + 1);
        adapter = new ScheduleAdapter();
        layoutRows();

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                // The weight row opens the weight screen only when the displayed day is today;
                // otherwise it shows a toast. It returns early so the shared startActivity call at
                // the end is skipped and only the request-code-100 launch happens.
                if (position == weightRow) {
                    int todayIndex = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                    if (todayIndex != todayDay) {
                        Toast.makeText(getActivity(), getString(R.string.canNotModify), Toast.LENGTH_LONG).show();
                        return;
                    }
                    intent = new Intent(getActivity(), TWeightActivity.class);
                    startActivityForResult(intent, 100);
                    return;
                } else if (position == weightTrendRow) {
                    intent = new Intent(getActivity(), OneDayTrendActivity.class);
                    // Passes the 0-based dayIndex, not the 1-based value the loaders use.
                    intent.putExtra("dayofweek", dayIndex);
                } else if (position == deviceRow) {
                    intent = new Intent(getActivity(), MyDeviceActivity.class);
                } else if (position == bpRow) {
                    intent = new Intent(getActivity(), BPMeasureActivity.class);
                } else if (position == bpTrendRow) {
                    intent = new Intent(getActivity(), OneDayBpTrendActivity.class);
                    intent.putExtra("dayofweek", dayIndex);
                } else if (position == gluTrendRow) {
                    intent = new Intent(getActivity(), OneDayGluTendActivity.class);
                    intent.putExtra("dayofweek", dayIndex);
                } else if (position == gluRow) {
                    intent = new Intent(getActivity(), GluMeasureActivity.class);
                } else {
                    // Positions that match no row start nothing.
                    return;
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setting the divider to null and then giving it a height turns the divider into an 8dp
        // gap between rows. The padding adds 8dp at the sides and 16dp at the top.
        View view = inflater.inflate(R.layout.schedule_layout, container, false);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setDivider(null);
        listView.setDividerHeight(AndroidUtilities.dp(8));
        listView.setSelector(R.drawable.list_selector);
        listView.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(16), AndroidUtilities.dp(8), 0);
        return view;
    }

    @Override
    public void onDestroy() {
        // Removes five of the observer ids again. onDestroyView has already removed all seven.
        NotificationCenter.getInstance().removeObserver(this, NotificationIds.deviceUpdated);
        NotificationCenter.getInstance().removeObserver(this, NotificationIds.bleConnected);
        NotificationCenter.getInstance().removeObserver(this, NotificationIds.bleDisconnected);
        NotificationCenter.getInstance().removeObserver(this, NotificationIds.measureFinished);
        NotificationCenter.getInstance().removeObserver(this, NotificationIds.deviceAdded);
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes all seven ids registered in onViewCreated. This pairs registration with the
        // view's lifetime, since the handlers touch listView and adapter.
        NotificationCenter.getInstance().removeObserver(this, NotificationIds.deviceUpdated);
        NotificationCenter.getInstance().removeObserver(this, NotificationIds.bleConnected);
        NotificationCenter.getInstance().removeObserver(this, NotificationIds.measureFinished);
        NotificationCenter.getInstance().removeObserver(this, NotificationIds.bleDisconnected);
        NotificationCenter.getInstance().removeObserver(this, NotificationIds.recordLoaded);
        NotificationCenter.getInstance().removeObserver(this, NotificationIds.deviceAdded);
        NotificationCenter.getInstance().removeObserver(this, NotificationIds.measureStarted);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Events can only arrive from this point on, after listView exists. onActivityCreated runs
        // after this and creates the adapter, which the handlers also use.
        NotificationCenter.getInstance().addObserver(this, NotificationIds.deviceUpdated);
        NotificationCenter.getInstance().addObserver(this, NotificationIds.bleConnected);
        NotificationCenter.getInstance().addObserver(this, NotificationIds.bleDisconnected);
        NotificationCenter.getInstance().addObserver(this, NotificationIds.measureFinished);
        NotificationCenter.getInstance().addObserver(this, NotificationIds.recordLoaded);
        NotificationCenter.getInstance().addObserver(this, NotificationIds.deviceAdded);
        NotificationCenter.getInstance().addObserver(this, NotificationIds.measureStarted);

    }

    /**
     * Same lookup as loadGlucose but without notifying the adapter, and it queries
     * getLatestGlucoseRecord. The parameter is a 1-based day.
     */
    public void loadGlucoseDay(int dayindex) {
        HealthInfoEntity glucose = new HealthInfoRepository().getLatestGlucoseRecord(dayindex, user.getId());
        gluText = (glucose != null) ? glucose.getValue() : "----";
    }

    /**
     * Same query as loadWeight, without the adapter refresh.
     */
    public void loadWeightDay(int dayIndex) {
        HealthInfoEntity recordBefore = new HealthInfoStore().getWeightRecordBefore(dayIndex, user.getId());
        weightText = (recordBefore != null) ? recordBefore.getValue() : "----";
    }

    /**
     * Same rules as loadBloodPressure: systolic becomes bpText, diastolic becomes bpPrevText, and
     * "----" for both when there is no systolic record. No adapter refresh.
     */
    public void loadBloodPressureDay(int dayIndex) {
        HealthInfoEntity systolic = new HealthInfoRepository().getLatestSystolic(dayIndex, user.getId());
        HealthInfoEntity diastolic = new HealthInfoRepository().getLatestDiastolic(dayIndex, user.getId());
        if (systolic != null) {
            bpText = systolic.getValue();
            bpPrevText = diastolic.getValue();
        } else {
            bpPrevText = "----";
            bpText = "----";
        }
    }

    /**
     * Each item is its own position. Rows 0, 2 and 4 are type 1 and use WeightMeasureCell. The
     * other rows are type 0 and use an inflated item layout. Two view types let the ListView
     * recycle views only within the same kind.
     */
    class ScheduleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return itemCount;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemViewType(int i) {
            if (i == weightRow || i == bpRow || i == gluRow) {
                return 1;
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Caches the child views of an inflated type-0 item, so rebinding a recycled view skips
         * the findViewById calls.
         */
        class ViewHolder {
            TextView standardWeightView;
            TextView currentWeightView;
            TextView stateView;
            ImageView warningIcon;
            ImageView leftImage;
            TextView standardText;
            TextView xieLineView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);

            if (type == 0) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.schedulea_item_layout, null);
                    ViewHolder holder = new ViewHolder();
                    holder.currentWeightView = (TextView) convertView.findViewById(R.id.currentweight);
                    holder.standardWeightView = (TextView) convertView.findViewById(R.id.standardweight);
                    holder.stateView = (TextView) convertView.findViewById(R.id.state);
                    holder.warningIcon = (ImageView) convertView.findViewById(R.id.warning);
                    // The warning icon is tinted with the accent color once, when the item is
                    // inflated.
                    holder.warningIcon.setColorFilter(getResources().getColor(com.welritor.android.R.color.theme_accent_1));
                    holder.leftImage = (ImageView) convertView.findViewById(R.id.left_image);
                    holder.standardText = (TextView) convertView.findViewById(R.id.text_standard);
                    holder.xieLineView = (TextView) convertView.findViewById(R.id.xie_line);
                    convertView.setTag(holder);
                }

                ViewHolder holder = (ViewHolder) convertView.getTag();
                // Every type-0 branch hides the same four text views and sets the title, black
                // text and icon. A recycled view from any type-0 row is therefore fully rebound.
                if (position == weightTrendRow) {
                    holder.currentWeightView.setVisibility(View.GONE);
                    holder.standardWeightView.setVisibility(View.GONE);
                    holder.standardText.setVisibility(View.GONE);
                    holder.xieLineView.setVisibility(View.GONE);
                    holder.stateView.setText(getString(R.string.seeChange));
                    holder.stateView.setTextColor(Color.BLACK);
                    holder.leftImage.setImageResource(R.drawable.ic_trending_down_black_24dp);
                } else if (position == bpTrendRow) {
                    holder.currentWeightView.setVisibility(View.GONE);
                    holder.standardWeightView.setVisibility(View.GONE);
                    holder.standardText.setVisibility(View.GONE);
                    holder.xieLineView.setVisibility(View.GONE);
                    holder.stateView.setText(getString(R.string.blood_pressure));
                    holder.stateView.setTextColor(Color.BLACK);
                    holder.leftImage.setImageResource(R.drawable.ic_assessment_black_24dp);
                } else if (position == gluTrendRow) {
                    holder.currentWeightView.setVisibility(View.GONE);
                    holder.standardWeightView.setVisibility(View.GONE);
                    holder.standardText.setVisibility(View.GONE);
                    holder.xieLineView.setVisibility(View.GONE);
                    holder.stateView.setText(getString(R.string.glu_tend));
                    holder.stateView.setTextColor(Color.BLACK);
                    holder.leftImage.setImageResource(R.drawable.ic_assessment_black_24dp);
                } else if (position == deviceRow) {
                    holder.currentWeightView.setVisibility(View.GONE);
                    holder.standardWeightView.setVisibility(View.GONE);
                    holder.standardText.setVisibility(View.GONE);
                    holder.xieLineView.setVisibility(View.GONE);
                    holder.stateView.setText(getString(R.string.my_device));
                    holder.stateView.setTextColor(Color.BLACK);
                    holder.leftImage.setImageResource(R.drawable.ic_device_hub_black_24dp);
                }

            } else if (type == 1) {
                if (convertView == null) {
                    // Type-1 views are always WeightMeasureCell instances, so the cast below holds
                    // for recycled views too.
                    convertView = new WeightMeasureCell(getActivity());
                }
                // Stored as the most recently bound measurement cell.
                weightCell = (WeightMeasureCell) convertView;
                if (position == weightRow) {
                    weightCell.setCurrentText(weightText);
                    // The weight cell shows the day's record as current text and the FamilyMember
                    // weight as secondary text.
                    weightCell.setOrigText(weightValue);
                } else if (position == bpRow) {
                    weightCell.setCurrentText(bpText);
                    weightCell.setOrigText(bpPrevText);
                    // The blood-pressure cell shows systolic as current text and diastolic as
                    // secondary text, plus a fixed unit label.
                    weightCell.setUnitText("血压上次测量结果");
                } else if (position == gluRow) {
                    weightCell.setCurrentText(gluText);
                    // Glucose has no second value, so the secondary text is cleared. A recycled
                    // cell would otherwise keep the previous row's text.
                    weightCell.setOrigText("");
                    weightCell.setUnitText("血糖上次测量结果");
                }
            }
            return convertView;
        }
    }
}
