/*
 * Shows a dialog listing home users loaded from the database, each with avatar, name and
 * relationship, and reports the tapped user to a listener. The adapter is created in onCreate and
 * loads users at once. The list view is built in onCreateView and attached to the adapter in
 * onViewCreated, so those calls must keep that order. A measurement-finished notification reloads
 * the users and refreshes the list. A tap notifies the listener first, then posts the dialog's
 * dismissal to the UI thread.
 */
package com.welritor.rhealth.ui.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.avatar.AvatarResources;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.device.NotificationIds;
import com.welritor.rhealth.library.util2.NumberChecks;
import com.welritor.rhealth.ui.cell.AvatarImageCell;

import java.util.List;

public class ChooseUserDialogFragment extends DialogFragment implements NotificationCenter.NotificationCenterDelegate {

	private ListView listView;
	private HomeUserAdapter adapter;
	private UserSelectListener listener;

	public interface UserSelectListener {
		void onUserSelected(HomeUserEntity entity);
	}

	public void setListener(UserSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public void didReceivedNotification(int id, Object... args) {
		// Reload replaces the adapter's list, so notifyDataSetChanged must follow for the rows to
		// update.
		if (id == NotificationIds.measureFinished) {
			adapter.loadUsers();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NotificationCenter.getInstance().addObserver(this, NotificationIds.measureFinished);
		adapter = new HomeUserAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Activity activity = getActivity();
		LinearLayout layout = new LinearLayout(activity);
		listView = new ListView(activity);
		layout.addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
		return layout;
	}

	@Override
	public void onDestroy() {
		// Removed before super so the destroyed dialog gets no further notifications.
		NotificationCenter.getInstance().removeObserver(this, NotificationIds.measureFinished);
		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getDialog().setTitle("用户");
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The listener is optional; the dialog is dismissed whether or not one is set.
				if (listener != null) {
					listener.onUserSelected(adapter.getItem(i));
				}
				AndroidUtilities.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						dismiss();
					}
				});
			}
		});
	}


	/**
	 * Keeps a user list that loadUsers replaces as a whole; getCount, getItem and getView all read
	 * that current list.
	 */
	public class HomeUserAdapter extends BaseAdapter {
		private List<HomeUserEntity> users;

		public HomeUserAdapter() {
			loadUsers();
		}

		@Override
		public HomeUserEntity getItem(int position) {
			return users.get(position);
		}

		public void loadUsers() {
			users = DBInterface.instance().loadHomeUserByMe();
		}

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so the same id can refer to a different user after a
			// reload.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are cast back to AvatarImageCell, since every row this adapter creates
			// is one.
			if (convertView == null) {
				convertView = new AvatarImageCell(getActivity());
			}
			AvatarImageCell cell = (AvatarImageCell) convertView;
			HomeUserEntity entity = users.get(position);
			// Avatar comes from a FamilyMember built from the entity's id, not from the entity
			// itself.
			FamilyMember member = new FamilyMember(entity.getId());
			String avatar = member.getAvatar();
			// An avatar value that is an integer, for example "3", is resolved through
			// AvatarResources; any other string is passed to the cell unchanged.
			if (NumberChecks.isInteger(avatar)) {
				cell.setValue(AvatarResources.getInstance().getAvatar(Integer.valueOf(avatar)), entity.getName(), entity.getRelationShipText(), true);
			} else {
				cell.setValue(avatar, entity.getName(), entity.getRelationShipText(), true);
			}
			return convertView;
		}
	}

}
