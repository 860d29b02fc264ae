/*
 * Shows this week's body data for the session user in a seven-column grid: a BMI-level section
 * followed by seven chart sections, built by loadWeekData and passed to HealthChartAdapter with a
 * starting weekday index. onCreate reads the user, the FamilyMember and a height-based offset.
 * onViewCreated attaches the adapter and registers observers, and onActivityCreated sets the start
 * index to today's 0-based weekday and loads the data. Later notifications change the start index
 * or the height offset and then reload everything.
 */
package com.welritor.rhealth.ui.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welritor.android.R;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.data.HealthInfoStore;
import com.welritor.rhealth.data.UserSession;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.device.NotificationIds;
import com.welritor.rhealth.ui.adapter.HealthChartAdapter;

import java.util.Calendar;
import java.util.List;

public class ShowWeekFragment extends Fragment implements NotificationCenter.NotificationCenterDelegate {

    private HealthChartAdapter weekAdapter;

    private RecyclerView recyclerView;

    /**
     * 0-based weekday passed to the adapter. For example, a Wednesday has DAY_OF_WEEK 4, which
     * gives 3.
     */
    private int weekStartIndex = 0;

    private HomeUserEntity user;

    /**
     * Height minus 105, passed as the last argument of the weight chart section. For example, a
     * height of "170" gives 65.0. parseFloat throws on a null or non-numeric height.
     */
    private float heightOffset;

    private FamilyMember familyMember;

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // deviceUpdated and measureStarted only reload. bleConnected moves the start index.
        // bleDisconnected rereads the user and the offset. Any other id returns before
        // loadWeekData.
        if (id == NotificationIds.deviceUpdated) {
        } else if (id == NotificationIds.bleConnected) {
            // args[0] is read as a 1-based day. For example, 4 gives a start index of 3.
            weekStartIndex = (int) args[0] - 1;
        } else if (id == NotificationIds.bleDisconnected) {
            user = UserSession.getInstance().getUser();
            familyMember = new FamilyMember(user.getId());
            heightOffset = Float.parseFloat(familyMember.getHeight()) - 105;
        } else if (id != NotificationIds.measureStarted) {
            return;
        }
        loadWeekData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        weekStartIndex = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        loadWeekData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate requires a user in UserSession, because user.getId() is used right away.
        weekAdapter = new HealthChartAdapter(getActivity());
        user = UserSession.getInstance().getUser();
        familyMember = new FamilyMember(user.getId());
        heightOffset = Float.parseFloat(familyMember.getHeight()) - 105;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(getActivity());
        view.setBackgroundResource(R.color.md_white_1000);
        recyclerView = new RecyclerView(getActivity());
        // Seven spans per grid row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 7));
        view.addView(recyclerView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the same four ids that onViewCreated adds.
        NotificationCenter.getInstance().removeObserver(this, NotificationIds.deviceUpdated);
        NotificationCenter.getInstance().removeObserver(this, NotificationIds.bleConnected);
        NotificationCenter.getInstance().removeObserver(this, NotificationIds.measureStarted);
        NotificationCenter.getInstance().removeObserver(this, NotificationIds.bleDisconnected);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is attached before any observer can fire, so data loaded after a
        // notification reaches the grid.
        recyclerView.setAdapter(weekAdapter);
        NotificationCenter.getInstance().addObserver(this, NotificationIds.deviceUpdated);
        NotificationCenter.getInstance().addObserver(this, NotificationIds.bleConnected);
        NotificationCenter.getInstance().addObserver(this, NotificationIds.bleDisconnected);
        NotificationCenter.getInstance().addObserver(this, NotificationIds.measureStarted);
    }

    /**
     * Rebuilds every section on each call. Key 0 is the BMI-level section. Keys 1 to 7 are chart
     * sections, each built from its key, a lighter and a darker color, a localized title, this
     * week's records for one type string, and a final number: 22 for BMI, heightOffset for weight
     * and 0 for the others.
     */
    private void loadWeekData() {
        Resources resources = getResources();
        //set data and update
        HealthInfoStore healthInfoStore = new HealthInfoStore();
        SparseArray<HealthChartAdapter.SectionBase> sections = new SparseArray<>();
        List<HealthInfoStore.BmiCategory> levels = healthInfoStore.getBmiLevels(user.getId());
        sections.put(0, new HealthChartAdapter.WeekSection(0, levels));
        List<HealthInfoEntity> entityArrayList;

        entityArrayList = healthInfoStore.queryThisWeek("BMI", user.getId());
        sections.put(1, new HealthChartAdapter.ChartSection(1, resources.getColor(R.color.md_blue_200), resources.getColor(R.color.md_blue_400), getString(com.welritor.rhealth.xszk.R.string.bmi), entityArrayList, 22));
        entityArrayList = healthInfoStore.queryThisWeek("WEIGHT", user.getId());
        sections.put(2, new HealthChartAdapter.ChartSection(2, 0xFFBBDEFB, 0xFF64B5F6, getString(com.welritor.rhealth.xszk.R.string.weight), entityArrayList, heightOffset));
        entityArrayList = healthInfoStore.queryThisWeek("FAT", user.getId());
        sections.put(3, new HealthChartAdapter.ChartSection(3, 0xFFF8BBD0, 0xFFF06292, getString(com.welritor.rhealth.xszk.R.string.body_fat), entityArrayList, 0));
        entityArrayList = healthInfoStore.queryThisWeek("BONES", user.getId());
        sections.put(4, new HealthChartAdapter.ChartSection(4, 0xFFA3E9A4, 0xFF42BD41, getString(com.welritor.rhealth.xszk.R.string.bone), entityArrayList, 0));
        entityArrayList = healthInfoStore.queryThisWeek("MUSCLE", user.getId());
        sections.put(5, new HealthChartAdapter.ChartSection(5, 0xFFFFE0B2, 0xFFFFB74D, getString(com.welritor.rhealth.xszk.R.string.muscle), entityArrayList, 0));
        entityArrayList = healthInfoStore.queryThisWeek("CALORIE", user.getId());
        sections.put(6, new HealthChartAdapter.ChartSection(6, 0xFFFFF9C4, 0xFFFFF176, getString(com.welritor.rhealth.xszk.R.string.kcal), entityArrayList, 0));
        entityArrayList = healthInfoStore.queryThisWeek("WATER", user.getId());
        sections.put(7, new HealthChartAdapter.ChartSection(7, 0xFFB3E5FC, 0xFF4FC3F7, getString(com.welritor.rhealth.xszk.R.string.hydration), entityArrayList, 0));
        // Replaces the adapter's data with the new start index and section set.
        weekAdapter.setData(weekStartIndex, sections);
    }
}
