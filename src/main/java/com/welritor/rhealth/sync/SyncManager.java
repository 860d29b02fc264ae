/*
 * Runs incremental syncs with the server, using per-key sync records that hold a last-updated mark
 * and a progress flag, cached in a map and persisted in the database. The health sync reads the
 * mark for sync_health_data, uploads local rows changed after it, stores the rows in the reply,
 * then moves the mark to the newest local update time. The family sync sends the user and label
 * marks, flags both records as running, and on reply clears the flags, passes the data to
 * FamilyMember, and moves both marks. All map access holds one lock, and the single instance comes
 * from double-checked locking and loads every record when built.
 */
package com.welritor.rhealth.sync;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.io.json.JacksonMapper;
import com.welritor.android.network.Message;
import com.welritor.android.network.parser.JSONNodeParser;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.network.request.Connect;
import com.welritor.android.network.request.ConnectManager;
import com.welritor.android.network.request.RMConnect;
import com.welritor.android.network.request.RxAckDelegate;
import com.welritor.android.network.request.SimpleRxConnectManager;
import com.welritor.android.rx.RxException;
import com.welritor.rhealth.config.ServerConfig;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.dao.HealthInfoDao;
import com.welritor.rhealth.db.dao.HomeUserDao;
import com.welritor.rhealth.db.dao.HomeUserLabelDao;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.db.entities.HomeUserLabelEntity;
import com.welritor.rhealth.db.entities.SyncEntity;
import com.welritor.rhealth.device.NotificationIds;
import com.welritor.rhealth.library.util.SignatureCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SyncManager {

    /**
     * Cache of sync records by key; mirrors the sync table and is read or changed only while
     * holding lock.
     */
    private final HashMap<String, SyncEntity> entities = new HashMap<>();
    private final Object lock = new Object();
    /**
     * Volatile, so the unlocked read in getInstance sees a fully built manager.
     */
    private static volatile SyncManager instance;

    /**
     * Fills the cache at construction, so the first getInstance call reads the database.
     */
    private SyncManager() {
        loadSyncEntities();
    }

    /**
     * 重新加载所有同步对象
     */
    public void loadSyncEntities() {
        // Clearing and refilling under the lock keeps other threads from seeing a half-loaded map;
        // if two rows share a key, the last one read wins.
        synchronized (lock) {
            entities.clear();
            //从数据库中加载所有的同步对象
            List<SyncEntity> syncEntityList = DBInterface.instance().openReadableDb().getSyncDao().queryBuilder().list();
            for (SyncEntity entity : syncEntityList) {
                entities.put(entity.getKey(), entity);
            }
        }
    }

    /**
     * 根据Key创建一个同步对象，并返回此对象
     *
     * @param key
     * @return 用于同步的对象
     */
    private SyncEntity createSyncEntity(String key) {
        SyncEntity entity = new SyncEntity(key, 0L);
        DBInterface.instance().openWritableDb().getSyncDao().insert(entity);
        return entity;
    }

    /**
     * 根据Key初始化数据同步对象
     *
     * @param key
     */
    public SyncEntity getSyncEntity(String key) {
        SyncEntity entity;
        synchronized (lock) {
            if (entities.containsKey(key)) {
                return entities.get(key);
            } else {
                entity = createSyncEntity(key);
                //加入到对象集合
                entities.put(key, entity);
                return entity;
            }
        }
    }

    /**
     * 根据Key设置同步状态
     *
     * @param key
     * @param done
     */
    private void setSyncProgress(String key, boolean done) {
        synchronized (lock) {
            if (entities.containsKey(key)) {
                SyncEntity syncEntity = entities.get(key);
                syncEntity.setProgress(done ? 1 : 0);
                DBInterface.instance().openWritableDb().getSyncDao().update(syncEntity);
            }
        }
    }

    /**
     * 根据Key标记同步状态为已完成并设置最新更新时间
     *
     * @param key
     * @param date
     */
    private void markSynced(String key, Long date) {
        synchronized (lock) {
            if (entities.containsKey(key)) {
                SyncEntity syncEntity = entities.get(key);
                syncEntity.setProgress(0);
                syncEntity.setUpdated(date);
                DBInterface.instance().openWritableDb().getSyncDao().insertOrReplace(syncEntity);
                entities.put(key, syncEntity);
            }
        }
    }

    /**
     * 同步所有的数据返回回调方法
     */
    public interface SyncCallback {

        void onError();

        void onCompleted();

    }

    /**
     * 构建要同步的健康数据
     *
     * @param healthInfoDaoUpdateLastTime
     * @return HealthInfo的ObjectNode的数组
     */
    private JsonNode buildHealthData(long healthInfoDaoUpdateLastTime) {
        List<HealthInfoEntity> healthInfoList = DBInterface.instance().openReadableDb()
                .getHealthInfoDao().queryBuilder().where(HealthInfoDao.Properties.updatedate.gt(healthInfoDaoUpdateLastTime)).list();
        ArrayNode result = JacksonMapper.getInstance().createArrayNode();
        ObjectNode entity;
        for (HealthInfoEntity healthInfoEntity : healthInfoList) {
            entity = JacksonMapper.getInstance().createObjectNode();
            entity.put("GUID", healthInfoEntity.getGuid());
            entity.put("HEALTHTYPE", healthInfoEntity.getHealthtype());
            entity.put("KEY", healthInfoEntity.getKey());
            entity.put("VALUE", healthInfoEntity.getValue());
            entity.put("UNIT", healthInfoEntity.getUnit());
            entity.put("CREATED", healthInfoEntity.getCreatedate());
            entity.put("UPDATED", healthInfoEntity.getUpdatedate());
            entity.put("USERID", healthInfoEntity.getUserId());
            result.add(entity);
        }
        return result;
    }

    /**
     * 获得本地数据库中最新更新的数据的时间
     *
     * @return 最新更新的数据的时间
     */
    private Long getLatestHealthUpdate() {
        HealthInfoEntity healthInfoEntity = DBInterface.instance().openReadableDb()
                .getHealthInfoDao().queryBuilder().orderDesc(HealthInfoDao.Properties.updatedate).limit(1).unique();
        if (healthInfoEntity == null) {
            return 0L;
        } else {
            return healthInfoEntity.getUpdatedate();
        }
    }

    /**
     * 获得本地数据库中最新更新的子用户的标签的更新时间
     *
     * @return 最新更新的子用户的标签的更新时间
     */
    private Long getLatestUserLabelUpdate() {
        HomeUserLabelEntity userLabelEntity = DBInterface.instance().openReadableDb()
                .getUserLabelDao().queryBuilder().orderDesc(HomeUserLabelDao.Properties.updatedate).limit(1).unique();
        if (userLabelEntity == null) {
            return 0L;
        } else {
            return userLabelEntity.getUpdatedate();
        }
    }

    /**
     * 获得本地数据库中最新更新的子用户的更新时间
     *
     * @return 最新更新的子用户的更新时间
     */
    private Long getLatestHomeUserUpdate() {
        HomeUserEntity userEntity = DBInterface.instance().openReadableDb()
                .getHomeUserDao().queryBuilder().orderDesc(HomeUserDao.Properties.updated).limit(1).unique();
        if (userEntity == null) {
            return 0L;
        } else {
            return userEntity.getUpdated();
        }
    }

    /**
     * The local copy avoids a second volatile read on the fast path, and the second null check
     * inside the lock stops two threads that both saw null from each building a manager.
     */
    public static SyncManager getInstance() {
        SyncManager localInstance = instance;
        if (localInstance == null) {
            synchronized (SyncManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new SyncManager();
                }
            }
        }
        return localInstance;
    }

    /**
     * Runs without a callback, so the outcome is only logged.
     */
    public void syncHealthData(Activity activity) {
        syncHealthDataWithCallback(activity, null);
    }

    /**
     * The mark is read and the upload array is built on the calling thread, so both database
     * queries run there before the request is sent.
     */
    public void syncHealthDataWithCallback(Activity activity, final SyncCallback callback) {
        Long healthInfoDaoUpdateLastTime = getSyncEntity("sync_health_data").getUpdated();
        Map<String, Object> params = new HashMap<>();
        params.put("LASTTIME", healthInfoDaoUpdateLastTime);
        // The health rows go as a JSON string, while LASTTIME goes as a number.
        params.put("HEALTHDATA", buildHealthData(healthInfoDaoUpdateLastTime).toString());
        FacadeProtocol facadeProtocol = new FacadeProtocol(ServerConfig.getBaseUrl(), "Health", "GetFamily_User_Health", params);
        facadeProtocol.withToken(SignatureCache.getInstance().getSignature());
        // The activity must not be null, because its class is read here.
        SimpleRxConnectManager.request(activity, activity.getClass(), facadeProtocol, new RxAckDelegate() {
            @Override
            public void onResult(Observable<Pair<Message, Message>> observable) {
                // Parsing and database writes run on the io scheduler; the step before subscribe
                // switches back to the main thread for the callback.
                observable.observeOn(Schedulers.io())
                        .map(new Func1<Pair<Message, Message>, List<HealthInfoEntity>>() {
                            @Override
                            public List<HealthInfoEntity> call(Pair<Message, Message> message) {
                                // A non-null second message is the error; throwing RxException
                                // sends its text to the error action below instead of the result
                                // action.
                                if (message.second != null) {
                                    throw new RxException(message.second.msg);
                                }
                                ResponseProtocol responseProtocol = (ResponseProtocol) message.first.protocol;
                                JsonNode result = (JsonNode) responseProtocol.getResponse();
                                List<HealthInfoEntity> healthInfoEntityList = new ArrayList<>();
                                // The response is walked as a JSON array, and each element becomes
                                // one entity.
                                for (JsonNode jsonNode : result) {
                                    HealthInfoEntity healthInfoEntity = new HealthInfoEntity(jsonNode);
                                    healthInfoEntityList.add(healthInfoEntity);
                                }
                                // The mark moves only when the reply has rows, so after an empty
                                // reply the same local rows are uploaded again next time. The mark
                                // comes from the newest row in the whole table, not only the
                                // reply: with a local newest of 2000 and a downloaded newest of
                                // 1500, it becomes 2000.
                                if (healthInfoEntityList.size() > 0) {
                                    DBInterface.instance().openWritableDb().getHealthInfoDao().insertOrReplaceInTx(healthInfoEntityList);
                                    /**更新SyncEntity*/
                                    markSynced("sync_health_data", getLatestHealthUpdate());
                                }
                                return healthInfoEntityList;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<List<HealthInfoEntity>>() {
                            @Override
                            public void call(List<HealthInfoEntity> healthInfoEntities) {
                                // Called even when the reply held no rows.
                                if (callback != null) {
                                    callback.onCompleted();
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Errors thrown in the map step or raised by the request are
                                // logged under this tag before onError.
                                Log.e("Sync_Throwable", throwable.toString());
                                if (callback != null) {
                                    callback.onError();
                                }
                            }
                        });
            }
        });
    }

    /**
     * Sends an empty JSON object, so no local changes go with the request.
     */
    public boolean syncFamilyUsers(Context context, final SyncCallback callback) {
        ObjectNode emptyJson = JacksonMapper.getInstance().createObjectNode();
        return syncFamilyUsers(context, emptyJson, callback);
    }

    /**
     * Always returns true, and the outcome comes only through the callback. Both progress flags
     * are set before the request and cleared first in the reply handler, whether the request
     * failed or not.
     */
    public boolean syncFamilyUsers(Context context, JsonNode json, final SyncCallback callback) {

        // Users and labels keep separate marks, so each can move on its own.
        long userLastTime = getSyncEntity("sync_home_user").getUpdated();
        long labelLastTime = getSyncEntity("sync_home_user_label").getUpdated();
        Map<String, Object> params = new HashMap<>();
        params.put("USERLASTTIME", userLastTime);
        params.put("LABELLASTTIME", labelLastTime);
        // The payload goes in as a JsonNode, unlike the health sync, which sends its array as a
        // string.
        params.put("JSON", json);

        FacadeProtocol facadeProtocol = new FacadeProtocol(ServerConfig.getBaseUrl(), "Health", "SynchronizeFamilyUserInfo", params);
        facadeProtocol.withToken(SignatureCache.getInstance().getSignature());
        setSyncProgress("sync_home_user", true);
        setSyncProgress("sync_home_user_label", true);
        // The request is tagged with SyncManager.class rather than a caller's class, and its reply
        // is parsed into a JsonNode.
        RMConnect connect = new RMConnect.Builder(SyncManager.class)
                .withProtocol(facadeProtocol)
                .withParser(new JSONNodeParser())
                .withDelegate(new Connect.AckDelegate() {
                    @Override
                    public void onResult(Message msg, Message error) {
                        setSyncProgress("sync_home_user", false);
                        setSyncProgress("sync_home_user_label", false);
                        if (error == null) {
                            ResponseProtocol responseProtocol = (ResponseProtocol) msg.protocol;
                            JsonNode result = (JsonNode) responseProtocol.getResponse();
                            // A reply that contains ERROR leaves both marks unchanged and posts no
                            // notification, yet onCompleted is still called; onError is called
                            // only when the request itself reports an error.
                            if (!result.has("ERROR")) {
                                // Both marks are read from the newest local rows after
                                // handleDownloadData has processed the reply, so the next request
                                // sends those times.
                                FamilyMember.handleDownloadData(result);
                                /**更新SyncEntity*/
                                long homeUserDaoUpdateTime = getLatestHomeUserUpdate();
                                markSynced("sync_home_user", homeUserDaoUpdateTime);
                                long userLabelUpdateTime = getLatestUserLabelUpdate();
                                markSynced("sync_home_user_label", userLabelUpdateTime);
                                NotificationCenter.getInstance().postNotificationName(NotificationIds.measureFinished);
                            }
                            if (callback != null) {
                                callback.onCompleted();
                            }
                        } else {
                            if (callback != null) {
                                callback.onError();
                            }
                        }
                    }
                })
                .build();
        ConnectManager.getInstance().request(context, connect);
        return true;
    }

}
