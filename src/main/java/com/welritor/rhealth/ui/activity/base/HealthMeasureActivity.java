/*
 * Adds device lookup from a shared cache, loading of the family member being measured, and a retry
 * timer gated on deviceLoaded to a measuring screen. loadFamilyMember builds the member on the io
 * scheduler, stores it on the main thread, then calls the subclass hook onMemberLoaded. A newer
 * load unsubscribes the pending one, so only the latest request lands. openFamilyGroup starts the
 * picker, and its OK result feeds the returned user id back into loadFamilyMember. Pausing or
 * destroying cancels scheduled retries; destroying also clears deviceLoaded and drops the member
 * subscription.
 */
package com.welritor.rhealth.ui.activity.base;

import android.content.Intent;
import android.os.Bundle;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.core.NotificationCenter;
import com.welritor.rhealth.data.UserSession;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.device.DeviceCache;
import com.welritor.rhealth.library.bluetooth.BtDeviceAutoHandler;
import com.welritor.rhealth.library.db.entity.DeviceEntity;
import com.welritor.rhealth.library.ui.activity.HealthMeasureBaseActivity;
import com.welritor.rhealth.ui.activity.FamilyGroupActivity;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class HealthMeasureActivity extends HealthMeasureBaseActivity implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Created on the first runDelayed call made while a device is loaded, then reused by every
     * later call.
     */
    private BtDeviceAutoHandler delayedTask;
    /**
     * Null until the first load completes; subclasses read it through getFamilyMember.
     */
    private FamilyMember familyMember;
    private Subscription memberSubscription;

    @Override
    protected DeviceEntity loadDevice(String deviceId) {
        // Returns whatever the shared cache holds as the latest entry for this id, without a
        // database round trip here.
        return DeviceCache.getInstance().getLatestDevice(deviceId);
    }

    protected FamilyMember getFamilyMember() {
        return familyMember;
    }

    protected void loadCurrentUser() {
        loadFamilyMember(UserSession.getInstance().getUserId());
    }

    protected void loadFamilyMember(String userId) {
        // Cancelling the previous load keeps an earlier, slower request from overwriting
        // familyMember after a later one has been issued.
        if (memberSubscription != null) {
            memberSubscription.unsubscribe();
        }
        memberSubscription = Observable.just(userId)
                .observeOn(Schedulers.io())
                .map(new Func1<String, FamilyMember>() {
                    @Override
                    public FamilyMember call(String userId) {
                        return new FamilyMember(userId);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FamilyMember>() {
                    @Override
                    public void call(FamilyMember familyMember) {
                        // Runs on the main thread, so the field is set before the hook runs and
                        // both happen on the UI thread.
                        HealthMeasureActivity.this.familyMember = familyMember;
                        onMemberLoaded();
                    }
                });
    }

    protected void openFamilyGroup() {
        Intent intent = new Intent(this, FamilyGroupActivity.class);
        intent.putExtra("CHECKOUTUSER", "checkOut");
        // Request code 100 must match the case handled in onActivityResult, or the picked member
        // is ignored.
        startActivityForResult(intent, 100);
    }

    /**
     * Called on the main thread after each completed member load, with getFamilyMember already
     * returning the new member.
     */
    protected abstract void onMemberLoaded();

    protected void resetMeasureState() {
        // With deviceLoaded false, later runDelayed calls do nothing until the flag is set again.
        this.deviceLoaded = false;
        if (this.delayedTask != null) {
            cancelDelayedTask();
        }
    }

    /**
     * The listener keeps the runnable from the call that created the handler; later calls only
     * reschedule that same handler. When the timeout fires, the runnable is posted to the UI
     * thread 200 ms later.
     */
    protected void runDelayed(final Runnable runnable) {
        if (this.deviceLoaded) {
            if (this.delayedTask == null) {
                this.delayedTask = new BtDeviceAutoHandler(new BtDeviceAutoHandler.TimeoutListener() {
                    @Override
                    public void run() {
                        AndroidUtilities.runOnUIThread(runnable, 200);
                    }

                    @Override
                    public void cancel() {

                    }
                });
            }
            this.delayedTask.scheduleRetry();
        }
    }

    protected void cancelDelayedTask() {
        // Reads the field once into a local, so the null check and the cancel act on the same
        // handler.
        BtDeviceAutoHandler delayedTask = this.delayedTask;
        if (delayedTask != null) {
            delayedTask.cancelAll();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100: {
                if (resultCode == RESULT_OK) {
                    // The picker returns the chosen member's id under "key_user_id".
                    String userId = data.getStringExtra("key_user_id");
                    loadFamilyMember(userId);
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.deviceLoaded = false;
        // Cancelling here keeps a pending retry from firing into a destroyed activity.
        cancelDelayedTask();
        if (memberSubscription != null) {
            memberSubscription.unsubscribe();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Retries do not resume on their own after a pause; they restart only when runDelayed is
        // called again.
        cancelDelayedTask();
    }
}
