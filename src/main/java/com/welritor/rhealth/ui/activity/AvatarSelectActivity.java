/*
 * Lets the user pick an avatar from a three-column grid and returns the choice to the calling
 * activity. onCreate stacks an action bar above a RecyclerView in a vertical container.
 * AvatarAdapter fills one AvatarSelectCell for each id that AvatarResources supplies. Tapping a
 * cell finishes with RESULT_OK and the cell's position in the "avatar" extra. The back button, or
 * the action bar item with id -1, finishes with RESULT_CANCELED and no data.
 */
package com.welritor.rhealth.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.avatar.AvatarResources;
import com.welritor.rhealth.ui.cell.AvatarSelectCell;
import com.welritor.rhealth.xszk.R;

public class AvatarSelectActivity extends BaseActionBarActivity {

    /**
     * The extra holds the grid position, not the drawable id taken from the avatar array.
     */
    public void finishWithAvatar(int avatarIndex) {
        Intent intent = new Intent();
        intent.putExtra("avatar", avatarIndex);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void cancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Back always reports RESULT_CANCELED explicitly before finishing.
     */
    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout contentView = new ActionBarLayout.LinearLayoutContainer(this);

        ActionBar actionBar = new ActionBar(this);
        contentView.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        RecyclerView recyclerView = new RecyclerView(this);
        // Three columns. Fixed size tells the RecyclerView that adapter changes will not alter its
        // own size.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setHasFixedSize(true);
        contentView.addView(recyclerView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        setContentView(contentView, actionBar);

        actionBar.setTitle(getString(R.string.action_bar_avatar_select));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the id this code treats as the back arrow.
                if (id == -1) {
                    onBackPressed();
                }
            }
        });

        recyclerView.setAdapter(new AvatarAdapter(this));


    }

    static class AvatarViewHolder extends RecyclerView.ViewHolder {
        public AvatarViewHolder(View itemView) {
            super(itemView);
        }
    }

    class AvatarAdapter extends RecyclerView.Adapter {

        /**
         * Read once when the adapter is built. Both the item count and the bound ids come from
         * this array.
         */
        private final int[] avatarIds = AvatarResources.getInstance().getAvatars();

        public AvatarAdapter(Context context) {
        }

        @Override
        public int getItemCount() {
            return avatarIds.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            AvatarSelectCell itemView = (AvatarSelectCell) holder.itemView;
            itemView.setValue(avatarIds[position]);
            // A new listener is set on every bind, replacing the one from the cell's previous
            // position. A recycled cell therefore reports the position it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithAvatar(position);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell gets the list_selector background, the full column width and a height that
            // follows its content.
            FrameLayout itemLayout = new AvatarSelectCell(parent.getContext());
            itemLayout.setBackgroundResource(R.drawable.list_selector);
            itemLayout.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

            return new AvatarViewHolder(itemLayout);

        }
    }

}
