/*
 * MainActivity builds the home screen: an action bar with an overflow menu, a row of weekday tabs
 * tied to a two-page pager, and a side drawer with a user header and a menu list. onCreate first
 * picks the user. It takes the id saved under "lastUserId", or falls back to the user from loadMy,
 * and switches the session to that user before any views are built. Tapping a past or current
 * weekday tab stores it in selectedDay and posts bleConnected with that day. onResume resets the
 * selection to today and posts the same notification. The activity observes four notification ids
 * from onCreate to onDestroy, and uses them to refresh the tabs and the drawer header or to leave
 * the screen. The drawer list has no data set of its own: assignMenuIndexes gives each row a
 * position, and the listener and MenuAdapter both branch on those positions, so it must run before
 * the adapter is attached.
 */
package com.welritor.rhealth.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import analytics.sdk.core.AnalyticsHelper;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.ActionBar.ActionBarMenu;
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.android.ui.ActionBar.MenuDrawable;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.images.ui.CloudImageView;
import com.welritor.rhealth.AppApplication;
import com.welritor.rhealth.avatar.AppNavigator;
import com.welritor.rhealth.avatar.AvatarResources;
import com.welritor.rhealth.data.UserSession;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.device.DeviceCache;
import com.welritor.rhealth.device.NotificationIds;
import com.welritor.rhealth.library.LibApplication;
import com.welritor.rhealth.library.bluetooth.DeviceNotificationCenter;
import com.welritor.rhealth.library.ui.test.TestInputActivity;
import com.welritor.rhealth.library.util2.NumberChecks;
import com.welritor.rhealth.ui.adapter.GridAdapter;
import com.welritor.rhealth.ui.cell.IconViewTextCell;
import com.welritor.rhealth.ui.cell.UserSwitchCell;
import com.welritor.rhealth.ui.components.BottomCell;
import com.welritor.rhealth.ui.components.CircleIndicator;
import com.welritor.rhealth.ui.components.LogoCell;
import com.welritor.rhealth.ui.fragment.ChooseUserDialogFragment;
import com.welritor.rhealth.ui.fragment.OneDayDataFragment;
import com.welritor.rhealth.ui.fragment.WeekInfoFragment;
import com.welritor.rhealth.ui.test.BLEDeviceDiscoveryActivity;
import com.welritor.rhealth.ui.test.ContecTestActivity;
import com.welritor.rhealth.ui.test.TestActivity;
import com.welritor.rhealth.ui.test.ViewTextActivity;
import com.welritor.rhealth.xszk.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Registered in onCreate as the NotificationCenter delegate for deviceUpdated, bleDisconnected,
 * measureFinished and userLoggedOut.
 */
public class MainActivity extends BaseActionBarActivity implements NotificationCenter.NotificationCenterDelegate {

    /**
     * The menu ids 99 to 105 are kept apart from menu_other 0 and menu_bluetooth 1, so every
     * id in onItemClick is unique.
     */
    private static final int menu_contec_test = 99;
    private static final int menu_ble_discovery_test = 100;
    private static final int menu_view_test = 101;
    private static final int menu_my_devices = 102;
    private static final int menu_input_test = 103;
    private static final int menu_test = 104;
    private static final int menu_spo2_bluetooth_search = 105;
    /**
     * Id of the overflow icon itself; the sub-items added under it carry the other ids.
     */
    private static final int menu_other = 0;
    private static final int menu_bluetooth = 1;
    /**
     * Read once when the activity is constructed; the value 1 drops the blood pressure, blood
     * sugar and health knowledge rows in assignMenuIndexes.
     */
    private final int appMode = AppApplication.getFlavorIndex();
    /**
     * Row positions in the drawer list, set by assignMenuIndexes; -1 marks a row that is left out,
     * and it can never equal a real list position.
     */
    private int logoIndex;
    private int historyIndex;
    private int familyGroupIndex;
    private int healthKnowledgeIndex;
    private int curveIndex;
    private int weightCurveIndex;
    private int bloodPressureCurveIndex;
    private int bloodSugarCurveIndex;
    private int systemSettingIndex;
    private int settingIndex;
    private int logoutIndex;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBar actionBar;
    /**
     * Page order of the pager: index 0 is the one-day fragment and index 1 the week fragment.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private BottomCell bottomCell;
    /**
     * Calendar.DAY_OF_WEEK values, 1 (Sunday) to 7 (Saturday); the matching tab index is always
     * the value minus 1.
     */
    private int selectedDay;
    private int today;
    private HomeUserEntity currentUser;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first back
     * press always shows the toast.
     */
    private long lastBackPressTime = 0;
    private SimpleDateFormat dateFormat;
    /**
     * Number of drawer rows, counted up by assignMenuIndexes and returned by MenuAdapter.getCount.
     */
    private int itemCount = 0;

    private CloudImageView avatarImage;
    private UserSwitchCell userSwitchCell;

    /**
     * Created on the first tap of the header label and reused after that, so its listener is set
     * only once.
     */
    private ChooseUserDialogFragment chooseUserDialog;

    /**
     * Fills the drawer header for one user id. An avatar string that parses as an integer is an
     * index into the bundled AvatarResources (for example "3" gives getAvatar(3)); any other value
     * is handed to the image view as a path to load.
     */
    private void bindCurrentUser(String userId) {
        FamilyMember member = new FamilyMember(userId);
        String avatar = member.getAvatar();
        if (NumberChecks.isInteger(avatar)) {
            avatarImage.setImageResource(AvatarResources.getInstance().getAvatar(Integer.valueOf(avatar)));
        } else {
            avatarImage.setImagePath(avatar);
        }
        userSwitchCell.setValue(member.getUserName(), member.getRelationShip());
    }

    /**
     * Reads the name, company code and phone number from the library package's UserSession, not
     * from the data-package UserSession used elsewhere in this class.
     */
    private void setupAnalytics() {
        AnalyticsHelper.setUser(com.welritor.rhealth.library.util.UserSession.getInstance().getUserName());
        AnalyticsHelper.setProperty(this, "Org", com.welritor.rhealth.library.util.UserSession.getInstance().getCompanyCode());
        AnalyticsHelper.setProperty(this, "Phone", com.welritor.rhealth.library.util.UserSession.getInstance().getPhoneNumber());
    }

    /**
     * Builds the 160dp drawer header: an avatar and user cell row placed 48dp from the top, and a
     * label along the bottom. Below it sits the menu list. It needs navigationView and currentUser
     * to be set already, which onCreate ensures, and it ends by binding the header to currentUser.
     */
    private void initDrawerView() {
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundResource(R.color.theme_primary);
        frameLayout.setClickable(false);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        avatarImage = new CloudImageView(this);
        avatarImage.setRound(AndroidUtilities.dp(56));
        avatarImage.setPlaceholderImage(getResources().getDrawable(R.drawable.avatar_man1));
        avatarImage.setScaleType(ImageView.ScaleType.CENTER);
        frameLayout.addView(layout, LayoutHelper.createFrame(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP, 0, 48, 0, 0));

        userSwitchCell = new UserSwitchCell(this);

        layout.addView(avatarImage, LayoutHelper.createLinear(48, 48, Gravity.CENTER, 16, 0, 16, 0));
        layout.addView(userSwitchCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 0, 0, 16, 0));

        TextView textView = new TextView(this);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        textView.setTextColor(Color.WHITE);
        textView.setText("更换用户");
        textView.setGravity(Gravity.LEFT);

        Drawable drawable = getResources().getDrawable(com.welritor.android.R.drawable.ic_arrow_drop_down);
        // setCompoundDrawables draws using the drawable's bounds, so they must be set here. Width
        // comes from the intrinsic width and height from the minimum height.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getMinimumHeight());

        textView.setCompoundDrawables(null, null, drawable, null);
        textView.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16));
        frameLayout.addView(textView, LayoutHelper.createFrame(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // A tap anywhere on the header outside the label opens the profile screen for the
        // session's current user id.
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, UserInfoActivity.class);
                intent.putExtra("key_user_id", UserSession.getInstance().getUserId());
                startActivity(intent);
            }
        });

        // The label is a clickable child of the header, so it takes its own taps and opens the
        // user picker instead of the profile screen.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chooseUserDialog == null) {
                    chooseUserDialog = new ChooseUserDialogFragment();
                    chooseUserDialog.setListener(new ChooseUserDialogFragment.UserSelectListener() {
                        @Override
                        public void onUserSelected(HomeUserEntity user) {
                            // Picking the user already shown does nothing, so no progress dialog
                            // appears and the session is not switched again.
                            if (currentUser.getId().equals(user.getId())) {
                                return;
                            }
                            currentUser = user;
                            FamilyMember member = new FamilyMember(currentUser.getId());
                            String avatar = member.getAvatar();
                            if (NumberChecks.isInteger(avatar)) {
                                avatarImage.setImageResource(AvatarResources.getInstance().getAvatar(Integer.valueOf(avatar)));
                            } else {
                                avatarImage.setImagePath(avatar);
                            }
                            // Here the name and relation come from the picked HomeUserEntity.
                            // bindCurrentUser reads them from FamilyMember instead.
                            userSwitchCell.setValue(currentUser.getName(), currentUser.getRelationShipText());
                            switchUser(currentUser.getId());
                        }
                    });
                }
                // Showing a dialog fragment that is still added would fail, so repeated taps while
                // it is open are ignored.
                if (!chooseUserDialog.isAdded()) {
                    chooseUserDialog.show(getFragmentManager(), "ChooseUser");
                }
            }
        });

        // Fixed 160dp header height; the list below uses the same 160dp as its top margin so the
        // two do not overlap.
        frameLayout.setLayoutParams(LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 160, 0, 0, 0, 0));
        navigationView.addHeaderView(frameLayout);

        ListView listView = new ListView(this);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        listView.setVerticalScrollBarEnabled(false);
        navigationView.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 0, 160, 0, 0));
        // Must come before setAdapter so that getCount and the view types see the current indexes.
        assignMenuIndexes();
        listView.setAdapter(new MenuAdapter(this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are compared with the index fields. The logo, curve heading and system
                // setting heading rows are disabled in MenuAdapter.isEnabled and fire no clicks.
                // Rows set to -1 match no position.
                if (position == historyIndex) {
                    startActivity(new Intent(MainActivity.this, HistoryActivity.class));
                } else if (position == familyGroupIndex) {
                    startActivity(new Intent(MainActivity.this, FamilyGroupActivity.class));
                } else if (position == healthKnowledgeIndex) {
                    startActivity(new Intent(MainActivity.this, HealthKnowledgeActivity.class));
                } else if (position == settingIndex) {
                    Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                    // Settings is opened with request code 100, unlike the other rows, which use
                    // plain startActivity.
                    startActivityForResult(intent, 100);
                } else if (position == weightCurveIndex) {
                    // The integer curve type (0 here, 7 and 8 below) and the title are passed to
                    // CurveActivity unchanged as the "curveType" and "title" extras.
                    openCurve(0, getString(R.string.weight_curve));
                } else if (position == bloodPressureCurveIndex) {
                    openCurve(7, getString(R.string.blood_pressure_curve));
                } else if (position == bloodSugarCurveIndex) {
                    openCurve(8, getString(R.string.blood_sugar_curve));
                } else if (position == logoutIndex) {
                    com.welritor.rhealth.library.util.UserSession.logout(MainActivity.this);
                }
            }
        });
        bindCurrentUser(currentUser.getId());
    }

    /**
     * Shows the progress label first and then asks the data-package session to switch; the header
     * has already been updated by the caller.
     */
    private void switchUser(String userId) {
        needShowProgress("正在切换用户...");
        UserSession.getInstance().switchUser(userId);
    }

    /**
     * Back press handling. An open drawer is closed first. Otherwise two presses within 2000 ms
     * finish the activity. Example: a press at t=0 shows the toast, a press at t=1500 finishes. A
     * press at t=2500 instead shows the toast again and starts a new window.
     */
    public void exitOrCloseDrawer() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(this, getString(R.string.again_to_exit), Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
        }
    }

    public void openCurve(int curveType, String title) {
        Intent intent = new Intent(this, CurveActivity.class);
        intent.putExtra("curveType", curveType);
        intent.putExtra("title", title);

        startActivity(intent);
    }

    /**
     * Numbers the drawer rows in display order and leaves itemCount as the row count. Example with
     * both debug flags false and appMode 0: history 0, family 1, curve 2, weight 3, blood pressure
     * 4, blood sugar 5, system setting 6, setting 7, logout 8, so itemCount is 9 and the logo and
     * health knowledge rows are -1.
     */
    public void assignMenuIndexes() {
        itemCount = 0;
        // The logo row depends on LibApplication.getDebug(), a different flag from
        // AppApplication.debug used below.
        if (LibApplication.getDebug()) {
            logoIndex = itemCount++;
        } else {
            logoIndex = -1;
        }
        historyIndex = itemCount++;
        familyGroupIndex = itemCount++;
        // Health knowledge needs both conditions: appMode other than 1 and AppApplication.debug
        // true.
        if (appMode != 1 && AppApplication.debug) {
            healthKnowledgeIndex = itemCount++;
        } else {
            healthKnowledgeIndex = -1;
        }
        curveIndex = itemCount++;
        weightCurveIndex = itemCount++;
        // With appMode 1 and both debug flags false, the rows become history 0, family 1, curve 2,
        // weight 3, system setting 4, setting 5 and logout 6, so itemCount is 7.
        if (appMode != 1) {
            bloodPressureCurveIndex = itemCount++;
            bloodSugarCurveIndex = itemCount++;
        } else {
            bloodPressureCurveIndex = -1;
            bloodSugarCurveIndex = -1;
        }
        systemSettingIndex = itemCount++;
        settingIndex = itemCount++;
        logoutIndex = itemCount++;
    }


    @Override
    public void didReceivedNotification(int id, Object... args) {
        // On a device update or a BLE disconnect the current tab is selected again. After a
        // disconnect the user is first reloaded from the session and the header is rebound.
        if (id == NotificationIds.deviceUpdated || id == NotificationIds.bleDisconnected) {
            if (id == NotificationIds.bleDisconnected) {
                currentUser = UserSession.getInstance().getUser();
                bindCurrentUser(currentUser.getId());
            }
            // Converts the stored day value to its tab index, for example day 4 to tab 3.
            bottomCell.setSelected(selectedDay - 1);
        } else if (id == NotificationIds.measureFinished) {
            // After a measurement the header is refreshed for the user shown now, without going
            // back to the session.
            FamilyMember member = new FamilyMember(currentUser.getId());
            String avatar = member.getAvatar();
            if (NumberChecks.isInteger(avatar)) {
                avatarImage.setImageResource(AvatarResources.getInstance().getAvatar(Integer.valueOf(avatar)));
            } else {
                avatarImage.setImagePath(avatar);
            }
            userSwitchCell.setValue(member.getUserName(), member.getRelationShip());
        } else if (id == DeviceNotificationCenter.userLoggedOut) {
            // After logout this screen closes and the guide screen is started.
            finish();
            AppNavigator.startGuideActivity(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called only for its effect of creating the shared instance early; the returned value is
        // not used.
        DeviceCache.getInstance();

        // The preferences file and the key are both named "lastUserId"; a missing key yields null.
        SharedPreferences sharedPreferences = getSharedPreferences("lastUserId", Context.MODE_PRIVATE);
        String userId = sharedPreferences.getString("lastUserId", null);
        // loadHomeUser runs only for a non-null id, and its result is assigned inside the
        // condition. A missing id or an unknown user falls back to loadMy.
        if (userId == null || (currentUser = DBInterface.instance().loadHomeUser(userId)) == null) {
            currentUser = DBInterface.instance().loadMy();
        }
        // The session is switched before initDrawerView binds the header to currentUser.
        UserSession.getInstance().switchUser(currentUser.getId());

        // Vertical stack, top to bottom: action bar, weekday tabs, a bulletin line that starts
        // hidden, then the inflated pager content filling the rest.
        LinearLayout parent = new ActionBarLayout.LinearLayoutContainer(this);
        parent.setBackgroundColor(0xfff0f0f0);

        drawerLayout = new DrawerLayout(this);

        actionBar = new ActionBar(this);
        bottomCell = new BottomCell(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        View content = inflater.inflate(R.layout.activity_main, null);

        TextView bulletinTextView = new TextView(this);
        bulletinTextView.setTextColor(getResources().getColor(com.welritor.android.R.color.md_grey_700));
        bulletinTextView.setVisibility(View.GONE);
        bulletinTextView.setBackgroundColor(getResources().getColor(com.welritor.android.R.color.md_yellow_50));
        bulletinTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        bulletinTextView.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(8),
                AndroidUtilities.dp(16), AndroidUtilities.dp(8));

        parent.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        parent.addView(bottomCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        parent.addView(bulletinTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        parent.addView(content, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        navigationView = new NavigationView(this);
        // Must run after navigationView exists and currentUser is loaded, because it adds the
        // header and list to the drawer and binds the user.
        initDrawerView();
        navigationView.setBackgroundColor(Color.WHITE);
        drawerLayout.addView(parent, new DrawerLayout.LayoutParams(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // The START gravity on these layout params makes the 300dp navigation view the sliding
        // drawer rather than main content.
        drawerLayout.addView(navigationView, new DrawerLayout.LayoutParams(AndroidUtilities.dp(300), LayoutHelper.MATCH_PARENT, Gravity.START));
        setContentView(drawerLayout, actionBar);

        setActionBarColor(actionBar, getResources().getColor(R.color.theme_primary));
        // The menu icon stands in the back button position. The menu handler below treats id -1 as
        // opening the drawer.
        actionBar.setBackButtonDrawable(new MenuDrawable());

        ActionBarMenu menu = actionBar.createMenu();
        ActionBarMenuItem overflowMenu = menu.addItem(menu_other, com.welritor.android.R.drawable.ic_ab_other);
        overflowMenu.addSubItem(menu_bluetooth, getString(R.string.health_device), 0);
        overflowMenu.addSubItem(menu_my_devices, "我的设备", 0);
        // These six test entries are added only when AppApplication.debug is true. Their handlers
        // below exist either way but can only be reached from the menu then.
        if (AppApplication.debug) {
            overflowMenu.addSubItem(menu_contec_test, "Contec Test", 0);
            overflowMenu.addSubItem(menu_ble_discovery_test, "BLE Discovery Test", 0);
            overflowMenu.addSubItem(menu_view_test, "View Test", 0);
            overflowMenu.addSubItem(menu_input_test, "测试动态录入", 0);
            overflowMenu.addSubItem(menu_test, "测试", 0);
            overflowMenu.addSubItem(menu_spo2_bluetooth_search, "蓝牙扫描", 0);
        }

        // The pattern comes from a string resource; onResume formats today's date again so the
        // title stays current.
        dateFormat = new SimpleDateFormat(getResources().getString(R.string.cn_en_time));
        actionBar.setTitle(dateFormat.format(new Date()));

        OneDayDataFragment oneDayDataFragment = new OneDayDataFragment();
        WeekInfoFragment weekInfoFragment = new WeekInfoFragment();
        fragments.add(oneDayDataFragment);
        fragments.add(weekInfoFragment);
        GridAdapter adapter = new GridAdapter(getSupportFragmentManager(), fragments);
        // Found only after setContentView has attached the inflated activity_main layout that
        // contains these views.
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_view);
        viewPager.setAdapter(adapter);

        CircleIndicator mIndicator = (CircleIndicator) findViewById(R.id.circleIndicator);
        mIndicator.setViewPager(viewPager);

        // Sunday comes first to line up with Calendar.DAY_OF_WEEK, where Sunday is 1, so tab index
        // i is day i + 1.
        List<String> list = Arrays.asList(getResources().getString(R.string.Sunday), getResources().getString(R.string.Monday),
                getResources().getString(R.string.Tuesday), getResources().getString(R.string.Wednesday), getResources().getString(R.string.Thursday),
                getResources().getString(R.string.Friday), getResources().getString(R.string.Saturday));
        for (String s : list) {
            // Each tab gets two text colors and two background colors, passed as pairs.
            bottomCell.addTab().setText(s).setTextColor(Color.parseColor("#eeeeee"), getResources().getColor(com.welritor.android.R.color.md_white_1000))
                    .setBackgroundColor(getResources().getColor(R.color.theme_primary), getResources().getColor(com.welritor.android.R.color.theme_primary_light));
        }
        bottomCell.setUpWithPager(viewPager);
        // Example: on a Wednesday DAY_OF_WEEK is 4, so tab 3 is selected.
        today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        selectedDay = today;
        bottomCell.setSelected(today - 1);
        bottomCell.setDelegate(new BottomCell.BottomCellDelegate() {
            @Override
            public boolean onTabSelected(int id) {
                // Refuses the tab already selected and any later day of this week. Example with
                // today 4: tab 5 gives day 6, which is greater than 4, so it returns false; tab 1
                // gives day 2, which is stored and posted.
                int day = id + 1;
                if (selectedDay == day || day > today) {
                    return false;
                }
                selectedDay = day;
                // Every bleConnected observer receives the chosen day value as its single
                // argument.
                NotificationCenter.getInstance().postNotificationName(NotificationIds.bleConnected, selectedDay);
                return true;
            }
        });

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    drawerLayout.openDrawer(Gravity.START);
                } else if (id == menu_bluetooth) {
                    Intent intent = new Intent(MainActivity.this, supportDeviceActivity.class);
                    startActivity(intent);
                } else if (id == menu_contec_test) {
                    Intent intent = new Intent(MainActivity.this, ContecTestActivity.class);
                    startActivity(intent);
                } else if (id == menu_ble_discovery_test) {
                    Intent intent = new Intent(MainActivity.this, BLEDeviceDiscoveryActivity.class);
                    startActivity(intent);
                } else if (id == menu_view_test) {
                    Intent intent = new Intent(MainActivity.this, ViewTextActivity.class);
                    startActivity(intent);
                } else if (id == menu_my_devices) {
                    Intent intent = new Intent(MainActivity.this, MyDeviceActivity.class);
                    startActivity(intent);
                } else if (id == menu_input_test) {
                    Intent intent = new Intent(MainActivity.this, TestInputActivity.class);
                    startActivity(intent);
                } else if (id == menu_test) {
                    Intent intent = new Intent(MainActivity.this, TestActivity.class);
                    startActivity(intent);
                } else if (id == menu_spo2_bluetooth_search) {
                    Intent intent = new Intent(MainActivity.this, SPO2BlueToothSearchActivity.class);
                    startActivity(intent);
                }
            }
        });

        // The user and properties are set before analytics is started.
        setupAnalytics();
        AnalyticsHelper.start();

        // These four registrations match the four removals in onDestroy; adding a new notification
        // id means updating both places.
        NotificationCenter.getInstance().addObserver(this, NotificationIds.deviceUpdated);
        NotificationCenter.getInstance().addObserver(this, NotificationIds.bleDisconnected);
        NotificationCenter.getInstance().addObserver(this, NotificationIds.measureFinished);
        NotificationCenter.getInstance().addObserver(this, DeviceNotificationCenter.userLoggedOut);
    }

    @Override
    public void onBackPressed() {
        exitOrCloseDrawer();
    }

    @Override
    public void onDestroy() {
        // Observers are removed before super.onDestroy so no notification reaches the finished
        // activity.
        NotificationCenter.getInstance().removeObserver(this, NotificationIds.deviceUpdated);
        NotificationCenter.getInstance().removeObserver(this, NotificationIds.bleDisconnected);
        NotificationCenter.getInstance().removeObserver(this, NotificationIds.measureFinished);
        NotificationCenter.getInstance().removeObserver(this, DeviceNotificationCenter.userLoggedOut);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume recomputes the date and today and moves the selection back to today, so a
        // past day chosen earlier does not survive leaving the screen. It then always posts
        // bleConnected, even if the day is unchanged.
        String date = dateFormat.format(new Date());
        actionBar.setTitle(date);
        today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        selectedDay = today;
        bottomCell.setSelected(today - 1);
        NotificationCenter.getInstance().postNotificationName(NotificationIds.bleConnected, selectedDay);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Drawer list adapter with no backing data: positions are matched against the outer class's
     * index fields, so it shows whatever assignMenuIndexes last set.
     */
    public class MenuAdapter extends BaseAdapter {
        private Context context;

        public MenuAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(int position) {
            // The logo and the two heading rows cannot be tapped or highlighted.
            return position != logoIndex && position != curveIndex && position != systemSettingIndex;
        }

        @Override
        public int getCount() {
            return itemCount;
        }

        @Override
        public Object getItem(int i) {
            // No item objects exist, so the position itself is returned.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // ListView only passes back a recycled view of the same type, so each cast below
            // matches the view it is given.
            int type = getItemViewType(i);
            if (type == 0) {
                if (view == null) {
                    view = new IconViewTextCell(context);
                }
                IconViewTextCell textCell = (IconViewTextCell) view;
                if (i == historyIndex) {
                    textCell.setText(R.drawable.ic_history_white_24dp, getString(R.string.history), false);
                } else if (i == familyGroupIndex) {
                    textCell.setText(R.drawable.ic_group_white_24dp, getString(R.string.add_member), false);
                } else if (i == healthKnowledgeIndex) {
                    textCell.setText(R.drawable.ic_library_books_white_24dp, getString(R.string.health_knowledge), false);
                } else if (i == settingIndex) {
                    textCell.setText(R.drawable.ic_settings_white_24dp, getString(R.string.action_settings), true);
                } else if (i == weightCurveIndex) {
                    textCell.setText(R.drawable.ic_assessment_white_24dp, getString(R.string.weight_curve), false);
                } else if (i == bloodPressureCurveIndex) {
                    textCell.setText(R.drawable.ic_assessment_white_24dp, getString(R.string.blood_pressure_curve), false);
                } else if (i == bloodSugarCurveIndex) {
                    textCell.setText(R.drawable.ic_assessment_white_24dp, getString(R.string.blood_sugar_curve), false);
                }
            } else if (type == 1) {
                // The logo cell shows fixed content and needs no binding.
                if (view == null) {
                    view = new LogoCell(context);
                }
            } else if (type == 2) {
                if (view == null) {
                    view = new TextSettingsCell(context);
                }
                TextSettingsCell textCell = (TextSettingsCell) view;
                if (i == curveIndex) {
                    textCell.setText(getString(R.string.curve), true);
                    textCell.setTextColor(getResources().getColor(com.welritor.android.R.color.md_blue_grey_900));
                } else if (i == systemSettingIndex) {
                    textCell.setText(getString(R.string.system_setting), true);
                    textCell.setTextColor(getResources().getColor(com.welritor.android.R.color.md_blue_grey_900));
                } else if (i == logoutIndex) {
                    // Logout is drawn in red and, unlike the two headings, gets false as its
                    // second argument.
                    textCell.setText(getString(R.string.log_out), false);
                    textCell.setTextColor(getResources().getColor(com.welritor.android.R.color.md_red_400));
                }
            }

            return view;
        }

        @Override
        public int getItemViewType(int viewType) {
            // Type 1 is the logo, type 2 the text rows (two headings and logout), and type 0 every
            // icon row.
            if (viewType == logoIndex) {
                return 1;
            } else if (viewType == curveIndex || viewType == systemSettingIndex || viewType == logoutIndex) {
                return 2;
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover the three type values 0, 1 and 2 returned by getItemViewType.
            return 3;
        }
    }

}
