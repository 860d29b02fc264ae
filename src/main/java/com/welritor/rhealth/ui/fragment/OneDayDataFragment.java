/*
 * Shows one day of health readings as a list of cells, one per enabled type id, with a header cell
 * for the latest physical bill when the flavor index is not 1. A second, drag-sortable list edits
 * which type ids appear and in what order; the two parallel lists typeIds and typeChecked hold
 * that choice and feed both adapters. Data arrives through NotificationCenter: refreshData starts
 * a sync whose callback posts measureStarted, which this fragment also observes to stop the
 * spinner and redraw. Observers are added in onCreate and removed in onDestroy, which also saves
 * the type order when the flavor index is not 1.
 */
package com.welritor.rhealth.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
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

import com.mobeta.android.dslv.DragSortListView;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.core.NotificationCenter;
import com.welritor.rhealth.AppApplication;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.db.entities.PhysicalBillEntity;
import com.welritor.rhealth.data.MedicalDataQueries;
import com.welritor.rhealth.data.PhysicalBillApi;
import com.welritor.rhealth.data.UserSession;
import com.welritor.rhealth.device.NotificationIds;
import com.welritor.rhealth.sync.SyncManager;
import com.welritor.rhealth.ui.activity.BPMeasureActivity;
import com.welritor.rhealth.ui.activity.GluMeasureActivity;
import com.welritor.rhealth.ui.activity.MainActivity;
import com.welritor.rhealth.ui.activity.OneDayBpTrendActivity;
import com.welritor.rhealth.ui.activity.OneDayGluTendActivity;
import com.welritor.rhealth.ui.activity.OneDayTrendActivity;
import com.welritor.rhealth.ui.activity.WeightMeasureActivity;
import com.welritor.rhealth.ui.cell.AdviceAndBillCell;
import com.welritor.rhealth.ui.cell.HealthInfoBaseCell;
import com.welritor.rhealth.ui.cell.HealthInfoCell;
import com.welritor.rhealth.ui.cell.SingleHealthInfoCell;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class OneDayDataFragment extends Fragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Type ids whose cells must reload even if a recycled view already shows them; cleared at the
     * start of every notification and drained by InfoAdapter.getView.
     */
    private List<Integer> refreshIds;
    /**
     * Loaded from DBInterface.loadMy and used only to key the SharedPreferences file that stores
     * the type order.
     */
    private HomeUserEntity myUser;
    /**
     * Session user whose id is passed to every health cell; replaced by the current session user
     * when a bleDisconnected notification is handled.
     */
    private HomeUserEntity user;
    private ListView infoList;
    private DragSortListView dragList;
    /**
     * Parallel to typeIds: index i says whether typeIds.get(i) is shown, so every reorder or
     * insert must touch both lists at the same index.
     */
    private List<Boolean> typeChecked;
    private List<Integer> typeIds;
    private TypesAdapter typesAdapter;
    private InfoAdapter infoAdapter;
    /**
     * Create date of the latest physical bill, or null when none was found; the header cell trims
     * its last three characters for display.
     */
    private String billDate;
    /**
     * Day of week the cells are built for; starts as today in onCreateView and is overwritten by
     * the first argument of bleConnected.
     */
    private int dayOfWeek;
    private TextView completeView;
    private TextView hintView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Flavor index; 1 hides the settings row and the bill header, defaults to type 0 only, and
     * skips saving the type order.
     */
    private final int mode = AppApplication.getFlavorIndex();

    /**
     * Current edit state, flipped only by toggleEditMode.
     */
    private boolean editing = false;

    /**
     * Moves the entry at from to position to in both lists, so each type id keeps its checked flag.
     */
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                Integer i = typeIds.remove(from);
                typeIds.add(to, i);

                Boolean b = typeChecked.remove(from);
                typeChecked.add(to, b);
                typesAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Counts enabled types; InfoAdapter uses it as its row count and the type-list click handler
     * uses it to keep at least one type enabled.
     */
    private int countChecked() {
        int sum = 0;
        for (Boolean b : typeChecked) {
            if (b) sum++;
        }
        return sum;
    }

    /**
     * Tries the remote fetch first; if it yields no entity, falls back to the locally stored
     * latest bill for the session user id, and leaves billDate unchanged when both are null.
     */
    private void loadBillDate() {
        PhysicalBillApi.fetchLatestPhysicalBill(getActivity(), new PhysicalBillApi.ResultCallback<PhysicalBillEntity>() {
            @Override
            public void onComplete(PhysicalBillEntity entity, PhysicalBillApi.RequestException exception) {
                if (entity == null) {
                    entity = MedicalDataQueries.loadLatestPhysicalBill(UserSession.getInstance().getUserId());
                }
                if (entity != null) {
                    billDate = entity.getCreateDate();
                    infoAdapter.notifyDataSetChanged();
                }

            }
        });
    }


    /**
     * Called once from onCreateView and on every swipe; the spinner is cleared later only when the
     * measureStarted notification posted by the sync callback comes back into
     * didReceivedNotification.
     */
    private void refreshData() {

        // Posting queues the spinner change on the view's message queue, so it runs after the
        // current pass even when called from onCreateView before the view is attached.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        loadBillDate();

        // Success and failure are both reported through measureStarted with a boolean, so this
        // fragment's own observer handles the result rather than this callback.
        SyncManager.getInstance().syncHealthDataWithCallback(getActivity(), new SyncManager.SyncCallback() {
            @Override
            public void onError() {
                Log.e("ifSuccess", "false");
                NotificationCenter.getInstance().postNotificationName(NotificationIds.measureStarted, false);
            }

            @Override
            public void onCompleted() {
                Log.e("ifSuccess", "true");
                NotificationCenter.getInstance().postNotificationName(NotificationIds.measureStarted, true);
            }
        });
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (refreshIds == null) {
            refreshIds = new ArrayList<>();
        }
        // Only the ids named by this notification stay pending; ids left from an earlier
        // notification that no getView consumed are dropped here.
        refreshIds.clear();
        if (id == NotificationIds.deviceUpdated || id == NotificationIds.recordLoaded || id == NotificationIds.deviceAdded) {
            if (args == null || args.length <= 0) {
                return;
            }
            // The first argument is taken as the type id to reload, e.g. 1 makes the next getView
            // for type 1 call setValues even if its tag already matches.
            int index = (int) args[0];
            refreshIds.add(index);
            infoAdapter.notifyDataSetChanged();
        } else if (id == NotificationIds.healthDeleted) {
            // Reads only the local store, unlike loadBillDate, so the header reflects a deletion
            // without a network round trip.
            PhysicalBillEntity entity = MedicalDataQueries.loadLatestPhysicalBill(UserSession.getInstance().getUserId());
            if (entity != null) {
                billDate = entity.getCreateDate();
                infoAdapter.notifyDataSetChanged();
            }
        } else {
            // Marks all three type ids so every visible cell reloads its values on the next
            // redraw.
            refreshIds.add(0);
            refreshIds.add(1);
            refreshIds.add(2);
            if (id == NotificationIds.measureStarted) {
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                });
                // The boolean comes from refreshData's sync callback; on failure the list is not
                // redrawn, so the marked ids are not consumed.
                boolean ifSuccess = (boolean) args[0];
                if (!ifSuccess) {
                    return;
                }
            } else if (id == NotificationIds.bleConnected) {
                dayOfWeek = (int) args[0];
            } else if (id == NotificationIds.bleDisconnected) {
                // After a delay of 1500 the user is re-read from the session and the bill is
                // reloaded for that user on an io thread, then applied on the main thread.
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        final HomeUserEntity current = UserSession.getInstance().getUser();
                        user = current;
                        Observable.just(null)
                                .observeOn(Schedulers.io())
                                .map(new Func1<Object, PhysicalBillEntity>() {
                                    @Override
                                    public PhysicalBillEntity call(Object o) {
                                        // Uses the captured user id rather than the field, so a
                                        // later change to user does not affect this query.
                                        return MedicalDataQueries.loadLatestPhysicalBill(current.getId());
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<PhysicalBillEntity>() {
                                    @Override
                                    public void call(PhysicalBillEntity entity) {
                                        if (entity != null) {
                                            billDate = entity.getCreateDate();
                                        } else {
                                            // Clearing billDate makes the header show its
                                            // no-report text instead of the previous user's date.
                                            billDate = null;
                                        }
                                        infoAdapter.notifyDataSetChanged();
                                        ((MainActivity) getActivity()).needHideProgress();
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {

                                    }
                                });
                    }
                }, 1500);
                // Returns early because the redraw happens inside the delayed subscriber, after
                // billDate is updated.
                return;
            }
            infoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Entering edit mode swaps the info list for the drag list; leaving it swaps back, redraws the
     * info list with the new selection and posts healthUpdated with the enabled type ids in their
     * current order.
     */
    public void setEditMode(boolean isEdit) {
        if (isEdit) {
            typesAdapter.notifyDataSetChanged();
            infoList.setVisibility(View.GONE);
            dragList.setVisibility(View.VISIBLE);
            hintView.setText("选择类型或按住图标拖拽排序");
            completeView.setText("点击完成");
        } else {
            completeView.setText("点击修改");
            dragList.setVisibility(View.GONE);
            infoList.setVisibility(View.VISIBLE);
            hintView.setText("自定义显示健康信息类型");
            infoAdapter.notifyDataSetChanged();
            // Collects enabled ids in list order, e.g. typeIds [2,0,1] with flags
            // [true,false,true] yields [2,1].
            List<Integer> changedTypes = new ArrayList<>();
            for (int i = 0; i < typeIds.size(); i++) {
                if (typeChecked.get(i)) {
                    changedTypes.add(typeIds.get(i));
                }
            }
            NotificationCenter.getInstance().postNotificationName(NotificationIds.healthUpdated, changedTypes);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Observers are registered before the view exists, so infoAdapter and refreshLayout can be
        // null if one of these notifications arrives before onCreateView finishes.
        NotificationCenter.getInstance().addObserver(this, NotificationIds.bleConnected);
        NotificationCenter.getInstance().addObserver(this, NotificationIds.deviceUpdated);
        NotificationCenter.getInstance().addObserver(this, NotificationIds.recordLoaded);
        NotificationCenter.getInstance().addObserver(this, NotificationIds.deviceAdded);
        NotificationCenter.getInstance().addObserver(this, NotificationIds.bleDisconnected);
        NotificationCenter.getInstance().addObserver(this, NotificationIds.measureStarted);
        NotificationCenter.getInstance().addObserver(this, NotificationIds.healthDeleted);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View oneDayView = inflater.inflate(com.welritor.rhealth.xszk.R.layout.schedule_layout_test, null);

        if (mode == 1) {
            FrameLayout row = (FrameLayout) oneDayView.findViewById(com.welritor.rhealth.xszk.R.id.setting_row);
            row.setVisibility(View.GONE);
        }

        // Both users are read before the lists are built because cells need user ids and the
        // preference key needs myUser.
        user = UserSession.getInstance().getUser();
        myUser = DBInterface.instance().loadMy();
        dragList = (DragSortListView) oneDayView.findViewById(com.welritor.rhealth.xszk.R.id.dslvList);
        infoList = (ListView) oneDayView.findViewById(com.welritor.android.R.id.listView);
        infoList.setDivider(null);
        infoList.setDividerHeight(AndroidUtilities.dp(8));

        hintView = (TextView) oneDayView.findViewById(com.welritor.rhealth.xszk.R.id.edit_text);
        ImageView imageView = (ImageView) oneDayView.findViewById(com.welritor.rhealth.xszk.R.id.setting_image);
        imageView.setColorFilter(getResources().getColor(com.welritor.android.R.color.md_grey_600));
        imageView.setImageResource(com.welritor.rhealth.xszk.R.drawable.ic_settings_white_24dp);
        completeView = (TextView) oneDayView.findViewById(com.welritor.rhealth.xszk.R.id.complete_text);
        completeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleEditMode();
            }
        });

        Calendar calendar = Calendar.getInstance();
        this.dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        refreshIds = new ArrayList<>();
        typeIds = new ArrayList<>();
        typeChecked = new ArrayList<>();
        // The saved order is a string of id:flag pairs ending in semicolons, e.g.
        // "0:true;1:false;2:true;" gives typeIds [0,1,2] and typeChecked [true,false,true]; split
        // drops the trailing empty piece.
        SharedPreferences preferences = getActivity().getSharedPreferences("typesText:" + myUser.getId(), Context.MODE_PRIVATE);
        String typesText = preferences.getString("typesText", null);
        if (typesText != null) {
            String[] subStrings = typesText.split(";");
            for (int i = 0; i < subStrings.length; i++) {
                String[] items = subStrings[i].split(":");
                typeIds.add(Integer.parseInt(items[0]));
                typeChecked.add(Boolean.parseBoolean(items[1]));
            }
        } else {
            // Without a saved order, type 0 is always enabled and types 1 and 2 are added enabled
            // only when the flavor index is not 1.
            typeIds.add(0);
            typeChecked.add(true);

            if (mode != 1) {
                typeIds.add(1);
                typeIds.add(2);
                typeChecked.add(true);
                typeChecked.add(true);
            }
        }

        typesAdapter = new TypesAdapter(getActivity());
        infoAdapter = new InfoAdapter(getActivity());

        infoList.setAdapter(infoAdapter);
        // The drop listener reorders typeIds and typeChecked together so the drag list and later
        // info list stay aligned.
        dragList.setDropListener(dropListener);
        dragList.setDragEnabled(true);
        dragList.setAdapter(typesAdapter);
        dragList.setDragEnabled(true);
        dragList.setDivider(null);
        dragList.setDividerHeight(8);
        dragList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageView imageView = (ImageView) view.findViewById(com.welritor.rhealth.xszk.R.id.click);
                // Toggles the flag of the tapped type; unchecking is refused when it is the only
                // enabled type, so InfoAdapter never has zero type rows.
                if (typeChecked.get(position)) {
                    if (countChecked() < 2) {
                        Toast.makeText(getContext(), "请至少保留一种健康信息！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The icon colour is set directly on the tapped row, since typesAdapter is not
                    // notified after the flag changes.
                    imageView.setColorFilter(getResources().getColor(com.welritor.android.R.color.md_grey_300));
                } else {
                    imageView.setColorFilter(getResources().getColor(com.welritor.android.R.color.md_green_300));
                }
                typeChecked.set(position, !typeChecked.get(position));
            }
        });
        infoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bill header is not a HealthInfoBaseCell, so taps on it start nothing.
                if (!(view instanceof HealthInfoBaseCell)) return;
                HealthInfoBaseCell cell = (HealthInfoBaseCell) view;
                Intent intent = null;
                int type = cell.getType();
                // A measuring screen opens only when the cell has no data and the shown day is
                // today; otherwise the matching trend screen opens, e.g. an empty type 1 cell on
                // today opens BPMeasureActivity.
                boolean doMeasure = cell.isEmpty() & dayOfWeek == Calendar.getInstance().get(Calendar.DAY_OF_WEEK);//等待测量，并且是当天

                if (type == 0) {
                    intent = new Intent(OneDayDataFragment.this.getActivity(),
                            doMeasure ? WeightMeasureActivity.class : OneDayTrendActivity.class);
                } else if (type == 1) {
                    intent = new Intent(OneDayDataFragment.this.getActivity(),
                            doMeasure ? BPMeasureActivity.class : OneDayBpTrendActivity.class);
                } else if (type == 2) {
                    intent = new Intent(OneDayDataFragment.this.getActivity(),
                            doMeasure ? GluMeasureActivity.class : OneDayGluTendActivity.class);
                }
                // Type ids other than 0, 1 or 2 leave intent null and nothing is started.
                if (intent != null) {
                    intent.putExtra("dayofweek", dayOfWeek);
                    startActivity(intent);
                }
            }
        });

        refreshLayout = (SwipeRefreshLayout) oneDayView.findViewById(com.welritor.rhealth.xszk.R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        refreshData();

        return oneDayView;
    }

    @Override
    public void onDestroy() {
        NotificationCenter.getInstance().removeObserver(this, NotificationIds.bleConnected);
        NotificationCenter.getInstance().removeObserver(this, NotificationIds.deviceUpdated);
        NotificationCenter.getInstance().removeObserver(this, NotificationIds.recordLoaded);
        NotificationCenter.getInstance().removeObserver(this, NotificationIds.deviceAdded);
        NotificationCenter.getInstance().removeObserver(this, NotificationIds.bleDisconnected);
        NotificationCenter.getInstance().removeObserver(this, NotificationIds.measureStarted);
        NotificationCenter.getInstance().removeObserver(this, NotificationIds.healthDeleted);

        if (mode != 1) {
            SharedPreferences preferences = getActivity().getSharedPreferences("typesText:" + myUser.getId(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            // The file is cleared first so only the freshly written typesText remains; the format
            // matches the parser in onCreateView.
            editor.clear();
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < typeIds.size(); i++) {
                stringBuffer.append(String.valueOf(typeIds.get(i)) + ":");
                stringBuffer.append(String.valueOf(typeChecked.get(i)) + ";");
            }
            editor.putString("typesText", stringBuffer.toString());
            editor.commit();
        }
        super.onDestroy();
    }

    /**
     * Single entry point for switching modes, wired to the complete text view; setEditMode itself
     * does not update editing.
     */
    public void toggleEditMode() {
        editing = !editing;
        setEditMode(editing);
    }

    /**
     * Feeds the main list: when the flavor index is 1, row i is the i-th enabled type; otherwise
     * row 0 is the bill header and row i is the (i-1)-th enabled type.
     */
    class InfoAdapter extends BaseAdapter {
        private Context context;

        public InfoAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            if (mode == 1) {
                return countChecked();
            } else {
                // The extra row is the bill header, e.g. two enabled types give three rows.
                return countChecked() + 1;
            }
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
        public int getViewTypeCount() {
            // Two view types let the list recycle header and health cells separately, so a header
            // view is not offered for a health row.
            if (mode == 1) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (mode == 1) {
                return 0;
            } else {
                if (position == 0) return 1;
                else return 0;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            if (type == 1) {
                if (!(convertView instanceof AdviceAndBillCell)) {
                    convertView = new AdviceAndBillCell(context);
                }
                AdviceAndBillCell cell = (AdviceAndBillCell) convertView;
                cell.setBackgroundColor(0xfff0f0f0);
                // Strips the last three characters of the stored date, e.g. a 19-character value
                // shows its first 16.
                cell.setBillInfo((billDate == null) ? "暂时没有体检报告" : billDate.substring(0, billDate.length() - 3));
            } else if (type == 0) {
                // Rebuilt on every call so the row-to-type mapping follows the latest order and
                // flags, e.g. typeIds [2,0,1] with flags [true,false,true] maps rows 1 and 2 to
                // types 2 and 1.
                List<Integer> checkSet = new ArrayList<>();
                for (int i = 0; i < typeIds.size(); i++) {
                    if (typeChecked.get(i)) {
                        checkSet.add(typeIds.get(i));
                    }
                }

                if (mode == 1) {
                    Integer a = checkSet.get(position);
                    // A new cell is built when the recycled view is of another class; a recycled
                    // cell is rebound only when its tag differs from the type it must now show.
                    if (!(convertView instanceof SingleHealthInfoCell)) {
                        SingleHealthInfoCell cell = new SingleHealthInfoCell(context);
                        cell.setTag(a);
                        cell.setValues(a, user.getId(), dayOfWeek);
                        convertView = cell;
                    } else {
                        SingleHealthInfoCell cell = (SingleHealthInfoCell) convertView;
                        if (convertView.getTag() != a) {
                            convertView.setTag(a);
                            cell.setValues(a, user.getId(), dayOfWeek);
                        }
                    }
                    // A pending reload for this type forces setValues even when the tag matched,
                    // and removing the id stops later getView calls from reloading again.
                    if (refreshIds.contains(a)) {
                        ((SingleHealthInfoCell) convertView).setValues(a, user.getId(), dayOfWeek);
                        refreshIds.remove(a);
                    }
                } else {
                    // Offset by one because row 0 is the bill header in this mode.
                    Integer a = checkSet.get(position - 1);
                    if (!(convertView instanceof HealthInfoCell)) {
                        HealthInfoCell cell = new HealthInfoCell(context);
                        cell.setTag(a);
                        cell.setValues(a, user.getId(), dayOfWeek);
                        convertView = cell;
                    } else {
                        HealthInfoCell cell = (HealthInfoCell) convertView;
                        if (convertView.getTag() != a) {
                            convertView.setTag(a);
                            cell.setValues(a, user.getId(), dayOfWeek);
                        }
                    }
                    // Same forced reload as the single-cell branch: one setValues per pending id,
                    // then the id is consumed.
                    if (refreshIds.contains(a)) {
                        ((HealthInfoCell) convertView).setValues(a, user.getId(), dayOfWeek);
                        refreshIds.remove(a);
                    }
                }
            }
            return convertView;
        }
    }

    /**
     * Feeds the drag list with every type id, enabled or not, in the current order; each row's
     * check icon shows the flag and its title and icon follow the type id.
     */
    public class TypesAdapter extends BaseAdapter {
        private Context context;

        public TypesAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Counts all types, unlike InfoAdapter, so disabled types can be re-enabled from this
            // list.
            return typeIds.size();
        }

        @Override
        public Object getItem(int i) {
            return typeIds.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        class ViewHolder {
            private TextView title;
            private ImageView checkIcon;
            private ImageView typeIcon;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The holder stored in the view's tag avoids repeated findViewById on recycled rows.
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(com.welritor.rhealth.xszk.R.layout.drag_sort_listview_item, parent, false);
                viewHolder.title = (TextView) convertView.findViewById(com.welritor.rhealth.xszk.R.id.tvTitle);
                viewHolder.checkIcon = (ImageView) convertView.findViewById(com.welritor.rhealth.xszk.R.id.click);
                LinearLayout linearLayout = (LinearLayout) convertView.findViewById(com.welritor.rhealth.xszk.R.id.drag_handle);
                viewHolder.typeIcon = (ImageView) convertView.findViewById(com.welritor.rhealth.xszk.R.id.health_type_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Colour reflects the flag at this position: green for enabled, grey for disabled,
            // matching the colours set by the row click handler.
            if (typeChecked.get(position)) {
                viewHolder.checkIcon.setColorFilter(getResources().getColor(com.welritor.android.R.color.md_green_300));
            } else {
                viewHolder.checkIcon.setColorFilter(getResources().getColor(com.welritor.android.R.color.md_grey_300));
            }
            // Only ids 0, 1 and 2 get a title and icon; any other id keeps whatever a recycled row
            // last showed.
            if (typeIds.get(position) == 0) {
                viewHolder.title.setText("体重");
                viewHolder.typeIcon.setImageResource(com.welritor.rhealth.xszk.R.drawable.icon_weight_48);
            } else if (typeIds.get(position) == 1) {
                viewHolder.title.setText("血压");
                viewHolder.typeIcon.setImageResource(com.welritor.rhealth.xszk.R.drawable.icon_bp_48);
            } else if (typeIds.get(position) == 2) {
                viewHolder.title.setText("血糖");
                viewHolder.typeIcon.setImageResource(com.welritor.rhealth.xszk.R.drawable.icon_glu_48);
            }
            return convertView;

        }

    }


}
