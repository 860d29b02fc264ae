/*
 * Builds a settings screen with an action bar over a list of five fixed rows: the user's own info,
 * change password, check for updates, privacy policy and service agreement. updateItemPositions
 * numbers the rows and SettingAdapter renders each one by comparing its position against those
 * numbers. The second item-click listener set in onCreate compares the same numbers to open a
 * screen or start an update check. The row positions are shared state that both the adapter and
 * the click handler read, so they must be assigned before the list first asks for its rows.
 */
package com.welritor.rhealth.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import sdk.update.core.AnalyticsHelper;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.android.ui.cells.IconTextCell;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.xszk.R;

public class SettingActivity extends BaseActionBarActivity {
	private int itemCount = 0;
	private ListView listView;
	private SettingAdapter adapter;

	private int myInfoPosition;
	private int changePasswordPosition;
	private int updatePosition;
	private int privacyPosition;
	private int serverPosition;

	/**
	 * Reads the installed package's versionName and falls back to an empty string when the name is
	 * null, empty, or the package lookup throws. The exception is logged, not rethrown.
	 */
	public static String getVersionName(Context context) {
		String versionName = "";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if (packageInfo.versionName != null && packageInfo.versionName.length() > 0) {
				versionName = packageInfo.versionName;
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

    /**
     * Hands out consecutive positions 0 to 4 in display order and leaves itemCount at 5, which
     * getCount returns. Reordering these lines reorders the rows on screen and in the click
     * handler together. adapter must already exist because of the notify call at the end.
     */
    public void updateItemPositions() {
        itemCount = 0;
        myInfoPosition = itemCount++;
        changePasswordPosition = itemCount++;
        updatePosition = itemCount++;
        privacyPosition = itemCount++;
        serverPosition = itemCount++;

        adapter.notifyDataSetChanged();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout linearLayout = new ActionBarLayout.LinearLayoutContainer(this);
		linearLayout.setBackgroundColor(Color.WHITE);

		ActionBar actionBar = new ActionBar(this);
		linearLayout.addView(actionBar, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Resources resources = getResources();
		linearLayout.addView(listView = new ListView(this), LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		listView.setDividerHeight(0);
		listView.setDivider(null);
		listView.setSelector(R.drawable.list_selector);
        // This listener is replaced by the one set further down in onCreate, which is the one that
        // handles clicks.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == updatePosition) {

                }
            }
        });

		actionBar.setTitle(resources.getString(R.string.action_settings));
		setContentView(linearLayout, actionBar);
		actionBar.setBackgroundColor(resources.getColor(R.color.theme_primary));
		actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
			@Override
			public void onItemClick(int id) {
				// Id -1 is the action bar's back item. Result code 100 is set before leaving so
				// the calling activity receives it.
				if (id == -1) {
					setResult(100);
					onBackPressed();
				}
			}
		});
		// The adapter is created before updateItemPositions runs, because that method calls
		// notifyDataSetChanged on it.
		adapter = new SettingAdapter();
        updateItemPositions();
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent;
                if (position == myInfoPosition) {
                    // The current user is loaded from the local database so its id can be passed
                    // to UserInfoActivity. key_from_login is false because the screen is opened
                    // from settings.
                    HomeUserEntity user = DBInterface.instance().loadMy();
                    intent = new Intent(SettingActivity.this, UserInfoActivity.class);
                    intent.putExtra("key_from_login", false);
                    intent.putExtra("key_user_id", user.getId());
                    startActivity(intent);
                } else if (position == changePasswordPosition) {
					intent = new Intent(SettingActivity.this, SmsChangePwdActivity.class);
                    startActivity(intent);
				} else if (position == updatePosition) {
                    // The update row starts an update check in place instead of opening another
                    // screen.
                    AnalyticsHelper.checkUpdate();
                } else if (position == privacyPosition) {
                    intent = new Intent(SettingActivity.this, SecretActivity.class);
                    startActivity(intent);
                } else if (position == serverPosition) {
                    intent = new Intent(SettingActivity.this, ServerActivity.class);
                    startActivity(intent);
                } else {
                    return;
                }
			}
		});
	}

	/**
	 * Each row position maps to one view type, which keeps recycled views matched to the cast in
	 * getView.
	 */
	class SettingAdapter extends BaseAdapter {

		@Override
		public int getViewTypeCount() {
			// Type 0 is the IconTextCell used only by the my-info row. Type 1 is the
			// TextSettingsCell used by the other four rows.
			return 2;
		}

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
        public int getItemViewType(int position) {
            if (position == myInfoPosition) {
                return 0;
            }
            return 1;
        }

        @Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			int type = getItemViewType(i);
			if (type == 1) {
                 // A recycled view of type 1 is always a TextSettingsCell, so the cast is valid
                 // for every row in this branch. The update row shows the version prefixed with
                 // "c"; for example, versionName "1.2" shows "c1.2", and an empty name shows just
                 // "c".
                 if (i == updatePosition) {
                     if (view == null) {
                         view = new TextSettingsCell(SettingActivity.this);
                     }
                     TextSettingsCell textCell = (TextSettingsCell) view;
                     String versionStr = getVersionName(SettingActivity.this);
                     textCell.setTextAndValue(getString(R.string.check_for_updates), "c" + versionStr, true);
				} else if (i == changePasswordPosition) {
					if (view == null) {
						view = new TextSettingsCell(SettingActivity.this);
					}
					TextSettingsCell textCell = (TextSettingsCell) view;
					textCell.setText(getString(R.string.change_password), true);
                } else if (i == serverPosition) {
                    if (view == null) {
                        view = new TextSettingsCell(SettingActivity.this);
                    }
                    TextSettingsCell textCell = (TextSettingsCell) view;
                    // These two rows use fixed literal labels rather than string resources.
                    textCell.setText("服务协议", true);
                } else if (i == privacyPosition) {
                    if (view == null) {
                        view = new TextSettingsCell(SettingActivity.this);
                    }
                    TextSettingsCell textCell = (TextSettingsCell) view;
                    textCell.setText("隐私政策", true);
                }
            } else if (type == 0) {
                 if (view == null) {
                     view = new IconTextCell(SettingActivity.this);
                 }
                 IconTextCell textCell = (IconTextCell) view;
                 textCell.setText(R.drawable.ic_account_circle_black_24dp, getResources().getString(R.string.my_info), true);
             }
			return view;
		}

	}
}
