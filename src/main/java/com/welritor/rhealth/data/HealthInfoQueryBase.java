/*
 * Reads one user's health records for one key from the local greenDAO database, relative to a day
 * whose start in seconds comes from RecentCalendarValues.getWeekdayStartSeconds. Subclasses
 * inherit four queries: every record updated within that day, the newest one or two records
 * created up to the day's end, and the newest record created up to the day's start. Each call
 * opens the readable database again and keeps no state between calls.
 */
package com.welritor.rhealth.data;

import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.dao.HealthInfoDao;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.library.util2.RecentCalendarValues;
import com.welritor.rhealth.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class HealthInfoQueryBase {

    public HealthInfoQueryBase() {
        RecentCalendarValues.formatDate(TimeUtil.nowSeconds());
    }

    public List<HealthInfoEntity> getDayRecords(int weekdayNumber, String userId, String key) {
        // The window is start to start + 86400 on updatedate with both ends included by between,
        // while rows come back sorted by createdate.
        long currentTime = RecentCalendarValues.getWeekdayStartSeconds(weekdayNumber);
        return DBInterface.instance().openReadableDb().getHealthInfoDao().queryBuilder()
                .where(HealthInfoDao.Properties.userId.eq(userId)
                        , HealthInfoDao.Properties.key.eq(key)
                        , HealthInfoDao.Properties.updatedate.between(currentTime, currentTime + 86400L)
                )
                .orderAsc(HealthInfoDao.Properties.createdate).list();
    }

    public List<HealthInfoEntity> getLatestTwoRecords(int weekdayNumber, String userId, String key) {
        long endTime = RecentCalendarValues.getWeekdayStartSeconds(weekdayNumber) + 86400L;
        List<HealthInfoEntity> healthInfos = DBInterface.instance().openReadableDb().getHealthInfoDao().queryBuilder()
                .where(HealthInfoDao.Properties.userId.eq(userId), HealthInfoDao.Properties.key.eq(key)
                        , HealthInfoDao.Properties.createdate.le(endTime)
                )
                .orderDesc(HealthInfoDao.Properties.createdate)
                .limit(2)
                .list();
        if (healthInfos == null) {
            healthInfos = new ArrayList<>();
        }
        // Pads the result to exactly two entries with nulls: index 0 is the newest record and
        // index 1 the one before, and either may be null; with one record found the list is
        // [newest, null].
        if (healthInfos.size() < 2) {
            // Copies before padding so the list returned by the query is not changed in place.
            healthInfos = new ArrayList<>(healthInfos);
            while (healthInfos.size() < 2) {
                healthInfos.add(null);
            }
            return healthInfos;
        }
        return healthInfos;
    }

    public HealthInfoEntity getLatestRecordByDay(int weekdayNumber, String userId, String key) {
        long endTime = RecentCalendarValues.getWeekdayStartSeconds(weekdayNumber) + 86400L;
        // Only an upper bound is applied, so the record may come from any earlier day; unique()
        // returns null when nothing matches.
        return DBInterface.instance().openReadableDb().getHealthInfoDao().queryBuilder()
                .where(HealthInfoDao.Properties.userId.eq(userId)
                        , HealthInfoDao.Properties.key.eq(key)
                        , HealthInfoDao.Properties.createdate.le(endTime)
                )
                .orderDesc(HealthInfoDao.Properties.createdate)
                .limit(1)
                .unique();
    }

    public HealthInfoEntity getLatestRecordBeforeDayStart(int weekdayNumber, String userId, String key) {
        long startTime = RecentCalendarValues.getWeekdayStartSeconds(weekdayNumber);
        return DBInterface.instance().openReadableDb().getHealthInfoDao().queryBuilder()
                .where(HealthInfoDao.Properties.userId.eq(userId)
                        , HealthInfoDao.Properties.key.eq(key)
                        , HealthInfoDao.Properties.createdate.le(startTime)
                )
                .orderDesc(HealthInfoDao.Properties.createdate)
                .limit(1)
                .unique();
    }
}
