/*
 * Keeps the DeviceEntity named by the subclass's device key and reports each load through
 * onDeviceChanged. loadCurrentDevice does the first load; a later deviceSaved notification for the
 * same key reloads it. The activity registers as an observer in onCreate and unregisters in
 * onDestroy, so notifications only arrive while it exists.
 */
package com.welritor.rhealth.library.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.welritor.android.core.NotificationCenter;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.library.bluetooth.DeviceNotificationCenter;
import com.welritor.rhealth.library.db.entity.DeviceEntity;

public abstract class HealthMeasureBaseActivity extends BaseActionBarActivity implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Set to true only by loadCurrentDevice after it finds a device; the notification path sets it
     * back to false.
     */
    protected boolean deviceLoaded = false;

    protected DeviceEntity currentDevice;

    protected abstract String getDeviceKey();

    protected abstract void onDeviceChanged(DeviceEntity device);

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // Only deviceSaved is acted on. args[0] is compared as the device key and must not be null.
        if (id == DeviceNotificationCenter.deviceSaved && args != null && args.length > 0) {
            final String key = args[0].toString();
            String deviceKey = getDeviceKey();
            if (TextUtils.equals(key, deviceKey)) {
                // After a save the flag stays false, and onDeviceChanged is called even when
                // loadDevice returns null.
                deviceLoaded = false;
                DeviceEntity device = loadDevice(deviceKey);
                currentDevice = device;
                onDeviceChanged(currentDevice);
            }
        }
    }

    protected abstract DeviceEntity loadDevice(String deviceKey);

    /**
     * A null or empty key does nothing; a null result clears currentDevice without calling
     * onDeviceChanged.
     */
    protected void loadCurrentDevice() {
        String deviceKey = getDeviceKey();
        if (!TextUtils.isEmpty(deviceKey)) {
            DeviceEntity device = loadDevice(deviceKey);
            currentDevice = device;
            if (currentDevice != null) {
                deviceLoaded = true;
                onDeviceChanged(currentDevice);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both registrations here are matched by the removals in onDestroy.
        NotificationCenter.getInstance().addObserver(this, DeviceNotificationCenter.devicesLoaded);
        NotificationCenter.getInstance().addObserver(this, DeviceNotificationCenter.deviceSaved);
    }

    @Override
    protected void onDestroy() {
        NotificationCenter.getInstance().removeObserver(this, DeviceNotificationCenter.devicesLoaded);
        NotificationCenter.getInstance().removeObserver(this, DeviceNotificationCenter.deviceSaved);
        super.onDestroy();
    }

}
