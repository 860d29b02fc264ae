/*
 * Lists the signed-in user's own record followed by the other locally stored family members.
 * Tapping a member either returns its id to the caller or opens its details. reloadUsers rebuilds
 * the list from the database on creation, on a measureFinished notification, when request 1000
 * returns and after a removal. Swiping a row offers delete; for another member this sends a
 * DeleUserInfo request. On a success code the member is deleted locally, the session moves off
 * that member if needed, and family users are synced.
 */
package com.welritor.rhealth.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.network.Message;
import com.welritor.android.network.parser.JSONNodeParser;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.network.request.Connect;
import com.welritor.android.network.request.ConnectManager;
import com.welritor.android.network.request.RMConnect;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.avatar.AvatarResources;
import com.welritor.rhealth.device.NotificationIds;
import com.welritor.rhealth.config.ServerConfig;
import com.welritor.rhealth.data.UserSession;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.library.util.SignatureCache;
import com.welritor.rhealth.library.util2.NumberChecks;
import com.welritor.rhealth.sync.SyncManager;
import com.welritor.rhealth.ui.cell.AvatarImageCell;
import com.welritor.rhealth.ui.components.ToastCell;
import com.welritor.rhealth.xszk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FamilyGroupActivity extends BaseActionBarActivity implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Index 0 is always the record from loadMy and the rest come from loadHomeUserNotMe; the
     * adapter, click and swipe listeners all index this same list by position.
     */
    private final List<HomeUserEntity> users = new ArrayList<>();
    private MemberAdapter adapter;
    private SwipeMenuListView listView;
    private FloatingActionButton addButton;

    /**
     * Non-empty when the caller passed CHECKOUTUSER, which turns the screen into a picker: the add
     * button is hidden and a tap returns an id instead of opening details.
     */
    private String checkoutUserId;

    /**
     * Clears and refills in place, then notifies the adapter, so adapter must already be set; a
     * null or empty result from loadHomeUserNotMe leaves only the own record.
     */
    private void reloadUsers() {
        users.clear();

        HomeUserEntity me = DBInterface.instance().loadMy();
        users.add(me);
        List<HomeUserEntity> entityList = DBInterface.instance().loadHomeUserNotMe();
        if (entityList != null && entityList.size() > 0) {
            users.addAll(entityList);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void didReceivedNotification(int i, Object... args) {
        if (i == NotificationIds.measureFinished) {
            reloadUsers();
        }
    }


    public void removeUser(final String userId) {
        // The progress shown here is hidden first thing in the callback, so it closes on every
        // outcome.
        needShowProgress(getString(R.string.removing_user));
        Map<String, String> jsonMap = new HashMap<String, String>();
        jsonMap.put("ID", userId);
        // The request body maps ID to the member being deleted, and the cached signature is
        // attached as the token.
        FacadeProtocol sendProtocol = new FacadeProtocol(ServerConfig.getBaseUrl(), "Health", "DeleUserInfo", jsonMap);
        sendProtocol.withToken(SignatureCache.getInstance().getSignature());

        RMConnect connect = new RMConnect.Builder(SyncManager.class).withProtocol(sendProtocol).withParser(new JSONNodeParser()).withDelegate(new Connect.AckDelegate() {
            @Override
            public void onResult(Message requestMessage, Message error) {
                needHideProgress();
                // A null error means the request completed and the parsed response is
                // available. An ERROR field, a USER code other than "1", or a non-null
                // error all fall through to the failure toast.
                if (error == null) {
                    JsonNode actionResult = (JsonNode) ((ResponseProtocol) requestMessage.protocol).getResponse();

                    if (actionResult.has("ERROR")) {
                        actionResult.get("ERROR").asText();
                    } else {
                        String code = actionResult.get("USER").asText();
                        if (TextUtils.equals("1", code)) {
                            DBInterface.instance().deleteHomeUser(userId);
                            // If the session was on the removed member, it switches back to the
                            // signed-in user's own record, before the sync's notification makes
                            // the home screen read the current member again.
                            if (userId.equals(UserSession.getInstance().getUserId())) {
                                HomeUserEntity me = DBInterface.instance().loadMy();
                                UserSession.getInstance().switchUser(me.getId());
                            }
                            // The list is reloaded right after the local delete and again when the
                            // sync ends, whether it reports an error or completion.
                            reloadUsers();
                            SyncManager.getInstance().syncFamilyUsers(FamilyGroupActivity.this, new SyncManager.SyncCallback() {
                                @Override
                                public void onError() {
                                    reloadUsers();
                                }

                                @Override
                                public void onCompleted() {
                                    reloadUsers();
                                }
                            });
                            // Returning here is what keeps the failure toast below from showing
                            // after a successful removal.
                            return;
                        }

                    }
                } else {
                    String errorMessage = error.msg;
                }
                ToastCell.toast(FamilyGroupActivity.this, getString(R.string.remove_failed));
            }
        }).build();

        ConnectManager.getInstance().request(this, connect);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request code 1000 reloads the list, whatever the result code.
        if (requestCode == 1000) {
            reloadUsers();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkoutUserId = getIntent().getStringExtra("CHECKOUTUSER");

        NotificationCenter.getInstance().addObserver(this, NotificationIds.measureFinished);
        setContentView(R.layout.family_layout, com.welritor.android.R.id.action_bar);

        listView = (SwipeMenuListView) findViewById(R.id.family_list);
        listView.setSelector(R.drawable.list_selector);
        addButton = (FloatingActionButton) findViewById(R.id.fab_add);

        ActionBar actionBar = getMyActionBar();
        actionBar.setTitle(getString(R.string.add_member));
        actionBar.setBackgroundColor(getResources().getColor(R.color.theme_primary));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    onBackPressed();
                }
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startAddFamilyMemberIntent = new Intent(FamilyGroupActivity.this, UserInfoActivity.class);
                // The IsAdd extra is passed instead of the key_user_id that a row tap sends to the
                // same activity.
                startAddFamilyMemberIntent.putExtra("IsAdd", true);
                startActivity(startAddFamilyMemberIntent);

            }
        });
        if (checkoutUserId != null && !checkoutUserId.equals("")) {
            addButton.setVisibility(View.GONE);
        }

        // The adapter must exist before reloadUsers, which notifies it.
        adapter = new MemberAdapter();
        listView.setAdapter(adapter);
        reloadUsers();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (checkoutUserId != null && !checkoutUserId.equals("")) {
                    Intent intent = new Intent();
                    // In picker mode the chosen member's id goes back as key_user_id with
                    // RESULT_OK, and the screen closes.
                    intent.putExtra("key_user_id", users.get(position).getId());
                    setResult(Activity.RESULT_OK, intent);
                    FamilyGroupActivity.this.finish();
                } else {
                    Intent intent = new Intent(FamilyGroupActivity.this, UserInfoActivity.class);
                    intent.putExtra("key_user_id", users.get(position).getId());
                    startActivity(intent);
                }
            }
        });
        // Each row gets a single 64dp delete item, which arrives as index 0 in the menu click
        // listener.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(com.welritor.android.R.color.md_red_300);
                deleteItem.setWidth(AndroidUtilities.dp(64));
                deleteItem.setIcon(R.drawable.ic_delete_white_24dp);
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu swipeMenu, int index) {
                if (index == 0) {
                    final HomeUserEntity user = users.get(position);
                    HomeUserEntity me = DBInterface.instance().loadMy();
                    AlertDialog alertDialog;
                    // The own record, matched by id against loadMy, gets only a warning with an
                    // acknowledge button and never reaches removeUser; any other member needs
                    // confirmation first.
                    if (user.getId().equals(me.getId())) {
                        alertDialog = new AlertDialog.Builder(FamilyGroupActivity.this).setTitle("提示").setMessage(getString(R.string.remove_self_warning)).setNegativeButton(getString(R.string.iknow), null).create();
                    } else {
                        alertDialog = new AlertDialog.Builder(FamilyGroupActivity.this).setTitle("提示").setMessage(getString(R.string.remove_user_tips) + user.getName() + getString(R.string.user_information_tips))
                                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        removeUser(user.getId());

                                    }
                                }).setNegativeButton(getString(R.string.no), null).create();
                    }
                    alertDialog.show();
                }
                // Returning false lets the swipe list close the menu after the tap.
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the addObserver call in onCreate, so the destroyed activity no longer
        // receives measureFinished.
        NotificationCenter.getInstance().removeObserver(this, NotificationIds.measureFinished);
    }

    class MemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return users.size();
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Cells are reused through the convertView; an AvatarImageCell is created only when
            // none is passed in.
            if (view == null) {
                view = new AvatarImageCell(FamilyGroupActivity.this);
            }
            AvatarImageCell imageCell = (AvatarImageCell) view;
            HomeUserEntity homeUserEntity = users.get(i);
            // Name, relationship and avatar come from a FamilyMember built from the id, not from
            // the HomeUserEntity itself.
            FamilyMember member = new FamilyMember(homeUserEntity.getId());
            String avatar = member.getAvatar();
            // An integer avatar value such as "3" is looked up through
            // AvatarResources.getAvatar(3), and that result is shown; any other string is handed
            // to setValue as it is.
            if (NumberChecks.isInteger(avatar)) {
                imageCell.setValue(AvatarResources.getInstance().getAvatar(Integer.valueOf(avatar)), member
                        .getUserName(), member
                        .getRelationShip(), true);
            } else {
                imageCell.setValue(avatar, member
                        .getUserName(), member
                        .getRelationShip(), true);
            }
            return view;
        }
    }


}
