/*
 * Shows health curves for one metric and one household member: a tab strip over a three-page pager
 * of chart fragments, with a two-part header in the action bar for switching the metric and the
 * member. The metric index comes from the intent and the current user from the session, and both
 * can change later from popup lists. The fragments are built once with the starting metric. A
 * later choice of metric or member is not applied to them directly; it is announced through
 * NotificationCenter under recordCleared, carrying the new metric index and, for a member change,
 * the chosen user.
 */
package com.welritor.rhealth.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ListPopupWindow;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.PagerTextSlidingTabStrip;
import com.welritor.android.ui.adapter.FragmentViewPagerAdapter;
import com.welritor.rhealth.AppApplication;
import com.welritor.rhealth.avatar.AvatarResources;
import com.welritor.rhealth.data.UserSession;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.device.NotificationIds;
import com.welritor.rhealth.library.ui.base.LightActionBarActivity;
import com.welritor.rhealth.library.util2.NumberChecks;
import com.welritor.rhealth.ui.adapter.IconLabelAdapter;
import com.welritor.rhealth.ui.cell.TwoDragDownCell;
import com.welritor.rhealth.ui.fragment.HealthChartFragment;
import com.welritor.rhealth.xszk.R;

import java.util.ArrayList;
import java.util.List;

public class CurveActivity extends LightActionBarActivity {
    /**
     * Header text for the metric part of the drag cell, taken from the intent's "title" extra.
     */
    private String title;
    /**
     * Index of the shown metric. It is also an index into curveNames and the position compared in
     * the metric popup, so the order of curveNames must match the metric numbering passed to
     * setMetric.
     */
    private int curveType;
    private PagerTextSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private TitlePagerAdapter pagerAdapter;
    private List<Fragment> fragments;
    private TwoDragDownCell dragCell;
    private ArrayList<String> curveNames;
    /**
     * Member whose curves are shown; it starts as the session user and is replaced when another
     * member is picked.
     */
    private HomeUserEntity currentUser;
    /**
     * Household members for the member popup, loaded from the database on the first tap and reused
     * afterwards, so members added while this screen is open are not listed.
     */
    private List<HomeUserEntity> homeUsers;

    /**
     * Flavor index read once per instance; it decides whether the metric list gets two more
     * entries.
     */
    private final int appType = AppApplication.getFlavorIndex();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra defaults to 0, the first entry of curveNames.
        curveType = getIntent().getIntExtra("curveType", 0);
        title = getIntent().getStringExtra("title");

        currentUser = UserSession.getInstance().getUser();

        // Names are added in metric order, so popup position i becomes curveType i.
        curveNames = new ArrayList<>();
        curveNames.add(getString(R.string.weight_curve));
        curveNames.add(getString(R.string.fat_curve));
        curveNames.add(getString(R.string.hydration_curve));
        curveNames.add(getString(R.string.muscle_curve));
        curveNames.add(getString(R.string.bone_curve));
        curveNames.add(getString(R.string.Kcal_curve));
        curveNames.add(getString(R.string.bmi_curve));
        // With flavor index 1 the list stops at seven entries (positions 0 to 6); any other flavor
        // adds two, giving nine (positions 0 to 8).
        if (appType != 1) {
            curveNames.add(getString(R.string.blood_pressure_curve));
            curveNames.add(getString(R.string.blood_sugar_curve));
        }

        ActionBarLayout.LinearLayoutContainer rootLinearLayout = new ActionBarLayout.LinearLayoutContainer(
                this);
        rootLinearLayout.setBackgroundColor(0xfffafafa);

        ActionBar myActionBar = new ActionBar(this);
        rootLinearLayout.addView(myActionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        setContentView(rootLinearLayout, myActionBar);
        dragCell = new TwoDragDownCell(this);
        dragCell.setDragViewText(title);
        // The avatar is read from a FamilyMember built from the user's id, while the label uses
        // the user entity's name.
        FamilyMember member = new FamilyMember(currentUser.getId());
        dragCell.setImgDragViewText(currentUser.getName());
        String avatar = member.getAvatar();
        // A value that NumberChecks accepts as an integer selects a built-in avatar through
        // AvatarResources; any other value is handed to the cell as is.
        if (NumberChecks.isInteger(avatar)) {
            dragCell.setImgDragViewImgres(AvatarResources.getInstance().getAvatar(Integer.valueOf(avatar)));
        } else {
            dragCell.setImgDragViewImgres(avatar);
        }

        myActionBar.addView(dragCell, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 60, 0, 0, 0));

        dragCell.setOnImgDragViewClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (homeUsers == null) {
                    homeUsers = DBInterface.instance().loadHomeUserByMe();
                }

                // Names and avatar values are collected in the same order as homeUsers, so one
                // popup position indexes all three lists alike.
                final int size = homeUsers.size();
                final String[] avatarUrls = new String[size];
                final List<String> names = new ArrayList<String>();
                for (int i = 0; i < size; i++) {
                    HomeUserEntity homeUser = homeUsers.get(i);
                    FamilyMember member = new FamilyMember(homeUser.getId());
                    names.add(homeUser.getName());
                    avatarUrls[i] = member.getAvatar();
                }
                final ListPopupWindow popup = new ListPopupWindow(CurveActivity.this);
                popup.setWidth(AndroidUtilities.dp(192));
                popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        popup.dismiss();

                        String name = names.get(position);
                        // Picking is matched by name: a member whose name equals the current
                        // user's name is treated as no change, and nothing is posted.
                        if (name.equals(currentUser.getName())) {
                            return;
                        }
                        if (NumberChecks.isInteger(avatarUrls[position])) {
                            dragCell.setImgDragViewImgres(AvatarResources.getInstance().getAvatar(Integer.valueOf(avatarUrls[position])));
                        } else {
                            dragCell.setImgDragViewImgres(avatarUrls[position]);
                        }
                        dragCell.setImgDragViewText(name);

                        // The broadcast carries both the unchanged metric index and the newly
                        // chosen user.
                        currentUser = homeUsers.get(position);
                        NotificationCenter.getInstance().postNotificationName(NotificationIds.recordCleared, curveType, currentUser);
                    }
                });
                popup.setAdapter(new IconLabelAdapter(names, avatarUrls, CurveActivity.this));
                popup.setAnchorView(dragCell.getImgDragView());
                popup.show();
            }
        });

        dragCell.setOnDragViewClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ListPopupWindow popup = new ListPopupWindow(CurveActivity.this);
                popup.setWidth(AndroidUtilities.dp(192));
                popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        popup.dismiss();

                        // Choosing the metric already shown closes the popup without posting.
                        if (position == curveType) {
                            return;
                        }

                        dragCell.setDragViewText(curveNames.get(position));
                        curveType = position;
                        // Unlike the member change, this post carries only the new metric index.
                        NotificationCenter.getInstance().postNotificationName(NotificationIds.recordCleared, curveType);
                    }
                });
                popup.setAdapter(new IconLabelAdapter(curveNames, CurveActivity.this));
                popup.setAnchorView(dragCell.getDragView());
                popup.show();
            }
        });

        myActionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                // Id -1 is the action bar's back item here; it closes the screen.
                if (id == -1) {
                    finish();
                }
            }
        });

        tabStrip = new PagerTextSlidingTabStrip(this);
        tabStrip.setShouldExpand(true);
        tabStrip.setShouldColorFilterIcon(true);
        tabStrip.setIndicatorHeight(AndroidUtilities.dp(2));
        tabStrip.setUnderlineHeight(AndroidUtilities.dp(1));
        tabStrip.setIndicatorColor(getResources().getColor(R.color.theme_primary));
        tabStrip.setUnderlineColor(0xffd9d9d9);
        tabStrip.initTabTextColor(0xff757575);
        rootLinearLayout.addView(tabStrip, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));

        viewPager = new ViewPager(this);
        viewPager.setId(R.id.vp_view);
        viewPager.setPageMargin(AndroidUtilities.dp(8));
        rootLinearLayout.addView(viewPager, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        fragments = createFragments();
        pagerAdapter = new TitlePagerAdapter(getSupportFragmentManager(), fragments, createTabTitles());
        viewPager.setAdapter(pagerAdapter);

        // With three pages and a limit of 2, every page is within two of any other, so all three
        // chart fragments stay alive while swiping.
        viewPager.setOffscreenPageLimit(2);
        tabStrip.setViewPager(viewPager);
    }

    /**
     * Builds the three chart pages in tab order, each with the starting metric and period codes 1,
     * 2 and 3. The order must match createTabTitles, because page i is labeled with title i.
     */
    private List<Fragment> createFragments() {
        List<Fragment> fragmentList = new ArrayList<>();
        HealthChartFragment sevenDayFragment = new HealthChartFragment();
        sevenDayFragment.setPeriod(1);
        sevenDayFragment.setMetric(curveType);

        HealthChartFragment thirtyDayFragment = new HealthChartFragment();
        thirtyDayFragment.setPeriod(2);
        thirtyDayFragment.setMetric(curveType);

        HealthChartFragment twelveMonthFragment = new HealthChartFragment();
        twelveMonthFragment.setPeriod(3);
        twelveMonthFragment.setMetric(curveType);

        fragmentList.add(sevenDayFragment);
        fragmentList.add(thirtyDayFragment);
        fragmentList.add(twelveMonthFragment);
        return fragmentList;
    }

    /**
     * Labels for the three pages, fixed in the code rather than taken from resources, in the same
     * order as createFragments.
     */
    private List<CharSequence> createTabTitles() {
        List<CharSequence> titles = new ArrayList<>();
        titles.add("7天");
        titles.add("30天");
        titles.add("12个月");
        return titles;
    }

    /**
     * Pager adapter that adds fixed page titles to the fragment list held by
     * FragmentViewPagerAdapter.
     */
    class TitlePagerAdapter extends FragmentViewPagerAdapter {
        private final List<CharSequence> titles = new ArrayList<>();

        public TitlePagerAdapter(FragmentManager fm, List<Fragment> fragments, List<CharSequence> titles) {
            super(fm, fragments);
            // The titles are copied into the adapter's own list, so later changes to the passed
            // list do not affect it.
            this.titles.addAll(titles);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position must be below the title count; a page without a title would throw
            // IndexOutOfBoundsException.
            return titles.get(position);
        }
    }


}
