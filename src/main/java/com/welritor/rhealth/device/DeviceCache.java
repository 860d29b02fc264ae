/*
 * Keeps an in-memory map from measurement key to the supported Bluetooth devices stored for it,
 * and builds device records from scanned devices. The constructor starts an asynchronous load:
 * rows with non-zero group and type are queried on the IO scheduler, grouped by key on a new
 * thread, and swapped into the map on the main thread before devicesLoaded is posted. Map reads
 * are synchronized on the instance. saveDevice writes a record off the main thread, reloads that
 * key's list into the map, and posts deviceSaved with the key.
 */
package com.welritor.rhealth.device;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.welritor.android.ApplicationLoader;
import com.welritor.android.core.NotificationCenter;
import com.welritor.ble.core.DeviceTypeDetector;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.library.bluetooth.BtDeviceClassifier;
import com.welritor.rhealth.library.bluetooth.BtSecondDeviceClassifier;
import com.welritor.rhealth.library.bluetooth.DeviceNotificationCenter;
import com.welritor.rhealth.library.db.dao.DeviceDao;
import com.welritor.rhealth.library.db.entity.DeviceEntity;
import com.welritor.rhealth.xszk.R;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DeviceCache {
    private static volatile DeviceCache instance;
    /**
     * Shared between the main thread and IO-thread saves; every access is inside
     * synchronized(this) or a synchronized method. Each list is in ascending UserDate order, so
     * its last element is the newest.
     */
    private final HashMap<String, List<DeviceEntity>> devicesByKey = new HashMap<>();

    /**
     * Loading is asynchronous, so getters can return empty results until
     * DeviceNotificationCenter.devicesLoaded is posted.
     */
    private DeviceCache() {
        loadDevices();
    }

    /**
     * Double-checked locking on the volatile field; the inner re-check stops a second
     * construction, which would start a second load.
     */
    public static DeviceCache getInstance() {
        DeviceCache localInstance = instance;
        if (localInstance == null) {
            synchronized (DeviceCache.class) {
                localInstance = instance;
                if (localInstance == null)
                    instance = localInstance = new DeviceCache();
            }
        }
        return localInstance;
    }

    private void loadDevices() {
        Observable.create(new Observable.OnSubscribe<List<DeviceEntity>>() {
            @Override
            public void call(final Subscriber<? super List<DeviceEntity>> subscriber) {
                // Group 0 or type 0 is how createDeviceEntity marks unsupported devices, so those
                // rows never reach the cache; ascending UserDate lets getLatestDevice take the
                // last element.
                QueryBuilder<DeviceEntity> queryBuilder = DBInterface.instance().openReadableDb().getDeviceDao().queryBuilder();
                subscriber.onNext(queryBuilder
                        .where(DeviceDao.Properties.Group.notEq(0), DeviceDao.Properties.Type.notEq(0))
                        .orderAsc(DeviceDao.Properties.UserDate).list());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .map(new Func1<List<DeviceEntity>, HashMap<String, List<DeviceEntity>>>() {
                    @Override
                    public HashMap<String, List<DeviceEntity>> call(List<DeviceEntity> deviceEntities) {
                        // A list is created for a key the first time it appears, so rows keep
                        // their UserDate order within each key; for example rows A (BP), B (GLU),
                        // C (BP) give {BP: [A, C], GLU: [B]}.
                        HashMap<String, List<DeviceEntity>> devicesByKey = new HashMap<>();
                        for (DeviceEntity entity : deviceEntities) {
                            if (!devicesByKey.containsKey(entity.getKey())) {
                                devicesByKey.put(entity.getKey(), new ArrayList<DeviceEntity>());
                            }
                            devicesByKey.get(entity.getKey()).add(entity);
                        }
                        return devicesByKey;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HashMap<String, List<DeviceEntity>>>() {
                    @Override
                    public void call(HashMap<String, List<DeviceEntity>> entities) {
                        // Clearing and refilling inside the lock keeps readers from seeing a
                        // half-replaced map; keys with no rows left in the database disappear.
                        synchronized (DeviceCache.this) {
                            DeviceCache.this.devicesByKey.clear();
                            DeviceCache.this.devicesByKey.putAll(entities);
                        }

                        NotificationCenter.getInstance().postNotificationName(DeviceNotificationCenter.devicesLoaded);
                    }
                });
    }

    /**
     * Chooses name, group and type from the key and the detector results. DeviceTypeDetector is
     * consulted first, and the two classifiers run only when it returns 0, the second only when
     * the first also returns 0. Any combination that is not matched becomes an unsupported record
     * with group 0 and type 0, which the loads leave out.
     */
    public DeviceEntity createDeviceEntity(String key, BluetoothDevice device) {
        DeviceEntity.Builder entityBuilder = null;

        int oldType = DeviceTypeDetector.getDeviceType(device);
        int type = 0;

        boolean handled = false;
        if (oldType == 0) {
            int btType = BtDeviceClassifier.classifyDevice(device);
            if (btType != 0) {
                // The first classifier is accepted only as MEASURE_BP with 100 (group 1, type 101)
                // or MEASURE_GLU with 200 (group 1, type 102); for example 100 with MEASURE_GLU
                // matches nothing and falls to the unsupported record.
                if (TextUtils.equals("MEASURE_BP", key)) {
                    if (btType == 100) {
                        entityBuilder = new DeviceEntity.Builder(key)
                                .withName("爱奥乐血压计")
                                .withDeviceName(device.getName())
                                .withDeviceAddress(device.getAddress())
                                .withGroup(1);
                        type = 101;
                        handled = true;
                    }
                } else if (TextUtils.equals("MEASURE_GLU", key)) {
                    if (btType == 200) {
                        entityBuilder = new DeviceEntity.Builder(key)
                                .withName("爱奥乐血糖仪")
                                .withDeviceName(device.getName())
                                .withDeviceAddress(device.getAddress())
                                .withGroup(1);
                        type = 102;
                        handled = true;
                    }
                }
            } else {
                // Only a MEASURE_WEIGHT key with result 100 is accepted here, giving group 3 and
                // type 301, with the name taken from the string resource.
                btType = BtSecondDeviceClassifier.classifyDevice(device);
                if (btType != 0) {
                    if (TextUtils.equals("MEASURE_WEIGHT", key)) {
                        if (btType == 100) {
                            entityBuilder = new DeviceEntity.Builder(key)
                                    .withName(ApplicationLoader.applicationContext.getString(R.string.device_name))
                                    .withDeviceName(device.getName())
                                    .withDeviceAddress(device.getAddress())
                                    .withGroup(3);
                            type = 301;
                            handled = true;
                        }
                    }
                }
            }
        } else if (TextUtils.equals("MEASURE_BP", key)) {
            // With a non-zero oldType, the key decides the single value accepted: BP 100, GLU 200,
            // SPO2 400, any other key 300. For example, oldType 200 with MEASURE_BP is
            // unsupported.
            if (oldType == 100) {
                entityBuilder = new DeviceEntity.Builder(key)
                        .withName("康泰血压计")
                        .withDeviceName(device.getName())
                        .withDeviceAddress(device.getAddress())
                        .withGroup(2);
                type = 201;
                handled = true;
            }
        } else if (TextUtils.equals("MEASURE_GLU", key)) {
            if (oldType == 200) {
                entityBuilder = new DeviceEntity.Builder(key)
                        .withName("康泰血糖仪")
                        .withDeviceName(device.getName())
                        .withDeviceAddress(device.getAddress())
                        .withGroup(2);
                type = 202;
                handled = true;
            }
        } else if (TextUtils.equals("MEASURE_SPO2", key)) {
            if (oldType == 400) {
                entityBuilder = new DeviceEntity.Builder(key)
                        .withName("康泰脉搏血氧仪")
                        .withDeviceName(device.getName())
                        .withDeviceAddress(device.getAddress())
                        .withGroup(2);
                type = 204;
                handled = true;
            }
        } else {
            // Every other key lands here, including MEASURE_WEIGHT and null, since
            // TextUtils.equals is false for all three named keys.
            if (oldType == 300) {
                entityBuilder = new DeviceEntity.Builder(key)
                        .withName("康泰心电计")
                        .withDeviceName(device.getName())
                        .withDeviceAddress(device.getAddress())
                        .withGroup(2);
                type = 203;
                handled = true;
            }
        }
        // handled stays false whenever a key or value check fails, so entityBuilder is always set
        // before use, and type stays 0.
        if (!handled) {
            entityBuilder = new DeviceEntity.Builder(key)
                    .withName("暂未支持设备")
                    .withDeviceName(device.getName())
                    .withDeviceAddress(device.getAddress())
                    .withGroup(0);
        }
        return entityBuilder.withType(type)
                .withUserDate()
                .build();
    }

    /**
     * Returns a new list, so callers may change it without touching the cache, though the entities
     * inside are the cached objects. An unknown key, or a call before loading finishes, gives an
     * empty list.
     */
    public synchronized List<DeviceEntity> getDevices(String key) {
        List<DeviceEntity> devices = new ArrayList<>();
        if (devicesByKey.containsKey(key)) {
            devices.addAll(devicesByKey.get(key));
        }
        return devices;
    }

    public synchronized HashMap<String, List<DeviceEntity>> getAllDevices() {
        // HashMap.clone is shallow: the map is new, but the lists in it are the cached ones and
        // must not be modified.
        return (HashMap<String, List<DeviceEntity>>) devicesByKey.clone();
    }

    /**
     * Any other key, including null, gets the generic label.
     */
    public String getMeasureName(String key) {
        if (TextUtils.equals("MEASURE_BP", key)) {
            return "血压计";
        } else if (TextUtils.equals("MEASURE_GLU", key)) {
            return "血糖仪";
        } else if (TextUtils.equals("MEASURE_WEIGHT", key)) {
            return "体脂秤";
        }
        return "其他";
    }

    /**
     * Returns the last, newest entry; an unknown key or an empty list gives null.
     */
    public synchronized DeviceEntity getLatestDevice(String key) {
        if (devicesByKey.containsKey(key)) {
            final List<DeviceEntity> entities = devicesByKey.get(key);
            final int size = entities.size();
            if (size > 0) {
                return entities.get(size - 1);
            }
        }
        return null;
    }

    /**
     * The entity is handed to an IO thread, saved, and then that key's cached list is rebuilt from
     * the database.
     */
    public void saveDevice(DeviceEntity entity) {
        Observable.just(entity)
                .observeOn(Schedulers.io())
                .map(new Func1<DeviceEntity, DeviceEntity>() {
                    @Override
                    public DeviceEntity call(DeviceEntity entity) {
                        QueryBuilder<DeviceEntity> queryBuilder = DBInterface.instance().openReadableDb().getDeviceDao().queryBuilder();
                        // Non-zero group and type mean an unsupported row at the same address is
                        // never reused. orderAsc(Id).limit(1) picks the oldest match, so unique()
                        // sees at most one row.
                        DeviceEntity tmpEntity = queryBuilder
                                .where(DeviceDao.Properties.Key.eq(entity.getKey()),
                                        DeviceDao.Properties.DeviceAddress.eq(entity.getDeviceAddress()),
                                        DeviceDao.Properties.Group.notEq(0),
                                        DeviceDao.Properties.Type.notEq(0)).orderAsc(DeviceDao.Properties.Id).limit(1)
                                .unique();

                        if (tmpEntity != null) {
                            // Taking the existing id makes insertOrReplace overwrite that row
                            // instead of adding a second one for the same key and address;
                            // otherwise the entity's own id decides which row is written.
                            entity.setId(tmpEntity.getId());
                        }

                        long id = DBInterface.instance().openWritableDb().getDeviceDao().insertOrReplace(entity);
                        // A negative row id counts as failure: null goes downstream, the next step
                        // passes it on, and the subscriber posts nothing.
                        return id < 0 ? null : entity;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<DeviceEntity, String>() {
                    @Override
                    public String call(DeviceEntity entity) {
                        if (entity == null) {
                            return null;
                        }
                        String key = entity.getKey();
                        QueryBuilder<DeviceEntity> queryBuilder = DBInterface.instance().openReadableDb().getDeviceDao().queryBuilder();
                        // After a save, the cached list for this key is rebuilt from the database
                        // in UserDate order, leaving out unsupported rows as loadDevices does. The
                        // cache is locked, since the main thread reads it meanwhile.
                        List<DeviceEntity> result = queryBuilder
                                .where(DeviceDao.Properties.Key.eq(key),
                                        DeviceDao.Properties.Group.notEq(0), DeviceDao.Properties.Type.notEq(0))
                                .orderAsc(DeviceDao.Properties.UserDate).list();
                        synchronized (DeviceCache.this) {
                            devicesByKey.put(key, result);
                        }
                        return entity.getKey();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String key) {
                        // DeviceNotificationCenter.deviceSaved is posted with the key only after a
                        // successful save.
                        if (!TextUtils.isEmpty(key))
                            NotificationCenter.getInstance().postNotificationName(DeviceNotificationCenter.deviceSaved, key);
                    }
                });
    }
}
