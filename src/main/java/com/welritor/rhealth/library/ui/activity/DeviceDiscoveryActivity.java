/*
 * Turns the base class's address-keyed device map into a list for subclasses. Whenever the base
 * class reports a change, notifyDevicesChanged copies the map, builds the list on a computation
 * thread and hands it to onDevicesFound on the main thread. onDestroy stops any running scan
 * before the base class tears down its handler and receiver.
 */
package com.welritor.rhealth.library.ui.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class DeviceDiscoveryActivity extends DeviceDiscoveryBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        // Runs while the base class's handler and receiver are still in place, before
        // super.onDestroy clears and unregisters them.
        stopDiscoveryIfNeeded();
        super.onDestroy();
    }

    protected List<BluetoothDevice> collectDevices(HashMap<String, BluetoothDevice> deviceMap) {
        final List<BluetoothDevice> bluetoothDevices = new ArrayList<>();
        // List order follows HashMap iteration, which is not sorted by address or by discovery
        // time.
        for (Map.Entry<String, BluetoothDevice> entry : deviceMap.entrySet()) {
            bluetoothDevices.add(entry.getValue());
        }
        return bluetoothDevices;
    }

    protected abstract void onDevicesFound(List<BluetoothDevice> devicesList);

    @Override
    protected void notifyDevicesChanged() {
        // just() is given a snapshot of the map taken on the calling thread.
        Observable.just(new HashMap<String, BluetoothDevice>(devicesByAddress))
                .observeOn(Schedulers.computation())
                .map(new Func1<HashMap<String, BluetoothDevice>, List<BluetoothDevice>>() {
                    @Override
                    public List<BluetoothDevice> call(HashMap<String, BluetoothDevice> stringBluetoothDeviceHashMap) {
                        return collectDevices(stringBluetoothDeviceHashMap);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<BluetoothDevice>>() {
                    @Override
                    public void call(List<BluetoothDevice> bluetoothDevices) {
                        onDevicesFound(bluetoothDevices);
                    }
                });
    }

}
