/*
 * Reads the signed-in user's stored health measurements for a day and groups them for display.
 * getInstance refreshes a static user id from the session on every call, and both queries filter
 * by that id. loadRecords turns a day offset into a date string, loads that day's rows newest
 * first, and folds them into HealthRecordNode groups. hasRecordBefore tells whether the user's
 * oldest record, optionally of one type, predates the start of the day after the offset day.
 */
package com.welritor.rhealth.device;

import android.text.TextUtils;

import com.welritor.android.time.FastDateFormat;
import com.welritor.rhealth.data.UserSession;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.dao.HealthInfoDao;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.model.HealthRecordNode;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HealthRecordManager {
    private static volatile HealthRecordManager instance;
    /**
     * Static and overwritten by every getInstance call, so queries use the user current at the
     * latest call, not at construction.
     */
    private static String userId;

    public static HealthRecordManager getInstance() {
        userId = UserSession.getInstance().getUser().getId();
        HealthRecordManager localInstance = instance;
        if (localInstance == null) {
            synchronized (HealthRecordManager.class) {
                localInstance = instance;
                if (localInstance == null)
                    instance = localInstance = new HealthRecordManager();
            }
        }
        return localInstance;
    }

    /**
     * The offset is subtracted in days: 0 gives today and 1 yesterday, formatted as yyyy-MM-dd.
     */
    public String getDateString(int monthOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -monthOffset);
        return FastDateFormat.getInstance("yyyy-MM-dd").format(calendar);
    }

    public boolean hasRecordBefore(int monthOffset, String healthType) {
        Calendar calendar = Calendar.getInstance();
        // The cutoff is midnight starting the day after the offset day. For example, offset 3 on
        // the 10th gives the 8th at 00:00, so a record from the 7th or earlier counts.
        calendar.add(Calendar.DAY_OF_YEAR, -monthOffset + 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        HealthInfoDao healthInfoDao = DBInterface.instance().openReadableDb().getHealthInfoDao();
        // A null or empty healthType searches every type.
        boolean isAll = TextUtils.isEmpty(healthType);
        QueryBuilder<HealthInfoEntity> queryBuilder = healthInfoDao.queryBuilder();
        HealthInfoEntity entity = null;
        if (isAll) {
            entity = queryBuilder.where(HealthInfoDao.Properties.userId.eq(userId))
                    .orderAsc(HealthInfoDao.Properties.createdate)
                    .limit(1)
                    .unique();
        } else {
            entity = queryBuilder.where(HealthInfoDao.Properties.userId.eq(userId),
                    HealthInfoDao.Properties.healthtype.eq(healthType))
                    .orderAsc(HealthInfoDao.Properties.createdate)
                    .limit(1)
                    .unique();
        }
        // createdate is compared after multiplying by 1000, that is as seconds against the
        // calendar's milliseconds; no matching record gives false.
        return entity != null && entity.getCreatedate() * 1000L < calendar.getTimeInMillis();
    }

    /**
     * Nothing runs until subscribed. The chain moves from computation to IO to computation, so
     * results arrive on a computation thread unless the caller adds its own observeOn.
     */
    public Observable<List<HealthRecordNode>> loadRecords(int monthOffset) {
        return Observable.just(monthOffset)
                .observeOn(Schedulers.computation())
                .map(new Func1<Integer, String>() {
                    @Override
                    public String call(Integer offset) {
                        return getDateString(offset);
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, List<HealthInfoEntity>>() {
                    @Override
                    public List<HealthInfoEntity> call(String dateString) {
                        QueryBuilder<HealthInfoEntity> queryBuilder = DBInterface.instance().openReadableDb().getHealthInfoDao().queryBuilder();

                        // Rows are matched on createFilter equal to the yyyy-MM-dd string and on
                        // the user id, newest createdate first.
                        return queryBuilder
                                .where(HealthInfoDao.Properties.createFilter.eq(dateString),
                                        HealthInfoDao.Properties.userId.eq(userId))
                                .orderDesc(HealthInfoDao.Properties.createdate)
                                .list();
                    }
                })
                .observeOn(Schedulers.computation())
                .map(new Func1<List<HealthInfoEntity>, List<HealthRecordNode>>() {
                    @Override
                    public List<HealthRecordNode> call(List<HealthInfoEntity> healthInfoEntities) {
                        List<HealthRecordNode> records = new ArrayList<HealthRecordNode>();

                        if (healthInfoEntities == null) {
                            return records;
                        }

                        HealthRecordNode lastRecord = null;

                        // A row joins the current node unless that node's group is positive and
                        // differs from the row's createdate. In that case the node is closed and a
                        // new one starts with the row's health type.
                        for (HealthInfoEntity entity : healthInfoEntities) {
                            if (lastRecord == null) {
                                lastRecord = new HealthRecordNode(entity.getHealthtype());
                            }

                            final Long group = lastRecord.getGroup();

                            if (group > 0 && !group.equals(entity.getCreatedate())) {
                                records.add(lastRecord);
                                lastRecord = new HealthRecordNode(entity.getHealthtype());
                            }

                            lastRecord.put(entity);
                        }

                        // The last open node is added after the loop; an empty result gives an
                        // empty list.
                        if (lastRecord != null) {
                            records.add(lastRecord);
                        }
                        return records;
                    }
                });
    }
}
