/*
 * Extends the base queries with chart series and writes for one user's health values. Weekly,
 * day-of-month and four-hourly series take the newest record per time slot and fill an empty slot
 * with an unsaved entity whose value is "0", so the list length depends only on the slot count.
 * Monthly averages scan each month of the current year up to now and average the numeric values.
 * The save methods stamp every entity with one shared current time and insert them together in one
 * transaction.
 */
package com.welritor.rhealth.data;

import com.welritor.rhealth.avatar.HealthIndicator;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.dao.HealthInfoDao;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.library.util2.NumberChecks;
import com.welritor.rhealth.library.util2.RecentCalendarValues;
import com.welritor.rhealth.util.TimeUtil;

import de.greenrobot.dao.AbstractDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HealthInfoRepository extends HealthInfoQueryBase {
    /**
     * 当天0晨的起始时间
     */
    long startTime = RecentCalendarValues.getTodayMidnight();

    {
        RecentCalendarValues.formatDate(startTime);
    }

    /**
     * 一天是多长时间
     */
    long daySeconds = 24 * 60 * 60;
    /**
     * 当天0晨的前6天前的时间
     */
    long currenttime = RecentCalendarValues.getSixDaysAgoMidnight();

    /**
     * Instance-level list that getMonthlyAverages overwrites with each month's query result; after
     * a call it holds the rows of the last month queried.
     */
    List<HealthInfoEntity> result = new ArrayList<>();

    public HealthInfoRepository() {
        super();
    }

    public List<HealthInfoEntity> getWeeklyHealthInfo(String key, String userId) {

        AbstractDao dao = DBInterface.instance().openReadableDb().getHealthInfoDao();
        List<HealthInfoEntity> healthInfos = new ArrayList<>();
        // Seven windows of daySeconds each, starting at currenttime: i = 1 covers currenttime up
        // to currenttime + 86400, and i = 7 ends at currenttime + 604800; the newest record in
        // each window is kept.
        for (int i = 1; i <= 7; i++) {
            // Each day includes its start and excludes its end, so a record at exactly midnight
            // belongs to the later day only.
            HealthInfoEntity info = (HealthInfoEntity) dao.queryBuilder().where(HealthInfoDao.Properties.userId.eq(userId), HealthInfoDao.Properties.key.eq(key), HealthInfoDao.Properties.createdate.ge(currenttime + daySeconds * (i - 1)), HealthInfoDao.Properties.createdate.lt(currenttime + daySeconds * i))
                    .orderDesc(HealthInfoDao.Properties.createdate).limit(1).unique();
            if (info == null) {
                // An empty day keeps its slot with a placeholder carrying only the key and value
                // "0", so the list always has seven entries.
                info = new HealthInfoEntity.Builder().buildKey(key).buildValue("0").build();
            }
            healthInfos.add(info);
        }
        return healthInfos;
    }

    /**
     * Returns local midnight on the 1st of the given zero-based month of the current year, in
     * epoch seconds; month 0 gives 1 January 00:00:00. Calendar applies all the set fields
     * together when getTime is called.
     */
    public long getMonthStartTime(int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime() / 1000;
    }

    /**
     * Sets the day of month to 1 and clears the time of day, so the result is local midnight on
     * the 1st of the current month, in epoch seconds.
     */
    public long getTodayStartTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime() / 1000;
    }

    public List<Float> getMonthlyAverages(String key, String userId) {

        AbstractDao dao = DBInterface.instance().openReadableDb().getHealthInfoDao();

        List<Float> healthInfos = new ArrayList<>();
        // month is zero-based, so in March (2) the loop runs i = 0 to 2 and returns three
        // averages, January first.
        int month = Calendar.getInstance().get(Calendar.MONTH);
        getMonthStartTime(month);

        for (int i = 0; i <= month; i++) {
            // Months 0 to 10 end at the next month's start; month 11 (December) instead ends 31
            // days after its start, which keeps the bound inside the same year. between includes
            // both bounds.
            if (i < 11) {
                result = dao.queryBuilder().where(HealthInfoDao.Properties.userId.eq(userId), HealthInfoDao.Properties.key.eq(key), HealthInfoDao.Properties.createdate.between(getMonthStartTime(i), getMonthStartTime(i + 1))).list();
            } else {
                result = dao.queryBuilder().where(HealthInfoDao.Properties.key.eq(key), HealthInfoDao.Properties.userId.eq(userId), HealthInfoDao.Properties.createdate.between(getMonthStartTime(i), getMonthStartTime(i) + 31 * 24 * 3600)).list();
            }
            if (result.size() > 0) {
                float sum = 0;
                int count = 0;
                float average = 0;
                for (int j = 0; j < result.size(); j++) {
                    // Non-numeric values add nothing to sum and are tallied in count so the
                    // divisor leaves them out: values "4", "x", "6" give sum 10, count 1 and
                    // average 10 / 2 = 5. If every value is non-numeric the divisor is 0 and
                    // average stays 0.
                    if (NumberChecks.isNumber(result.get(j).getValue())) {
                        sum += Float.parseFloat(result.get(j).getValue());
                    } else {
                        sum += 0;
                        count += 1;
                    }
                }
                // average over the numeric values only
                if (result.size() - count > 0) {
                    average = sum / (result.size() - count);
                }
                healthInfos.add(average);
            } else {
                // A month with no rows also yields 0, so a 0 in the list does not tell an empty
                // month from one whose values average zero.
                healthInfos.add(0F);
            }
        }
        return healthInfos;

    }

    public List<HealthInfoEntity> getDailyHealthInfo(String key, String userId) {
        AbstractDao dao = DBInterface.instance().openReadableDb().getHealthInfoDao();
        List<HealthInfoEntity> healthInfos = new ArrayList<>();
        // date is today's day of month, so the loop yields one entry per day from the 1st through
        // today; on the 5th that is five entries.
        int date = Calendar.getInstance().get(Calendar.DATE);

        // This is midnight on the 1st of the current month, which anchors day i at currentTime +
        // 86400 * (i - 1).
        long currentTime = getTodayStartTime();

        for (int i = 1; i <= date; i++) {
            HealthInfoEntity info = (HealthInfoEntity) dao.queryBuilder().where(HealthInfoDao.Properties.userId.eq(userId), HealthInfoDao.Properties.key.eq(key), HealthInfoDao.Properties.createdate.ge(currentTime + 86400L * (i - 1)), HealthInfoDao.Properties.createdate.lt(currentTime + 86400L * i)).orderDesc(HealthInfoDao.Properties.createdate).limit(1).unique();
            if (info == null) {
                info = new HealthInfoEntity.Builder().buildKey(key).buildValue("0").build();
            }
            healthInfos.add(info);
        }
        return healthInfos;

    }

    /**
     * Returns the newest glucose record created at or before the end of the given day, possibly
     * from an earlier day, or null when there is none; dayStart only serves to compute dayEnd.
     */
    public HealthInfoEntity getLatestGlucose(int weekdayNumber, String userId) {
        long dayStart = RecentCalendarValues.getWeekdayStartSeconds(weekdayNumber);
        long dayEnd = dayStart + 86400L;

        return DBInterface.instance().openReadableDb().getHealthInfoDao().queryBuilder()
                .where(HealthInfoDao.Properties.userId.eq(userId)
                        , HealthInfoDao.Properties.key.eq(HealthIndicator.GLU.getCode())
                        , HealthInfoDao.Properties.createdate.le(dayEnd))
                .orderDesc(HealthInfoDao.Properties.createdate)
                .limit(1)
                .unique();
    }

    /**
     * Same query as getLatestGlucose, but the key is matched against the literal "GLU" instead of
     * HealthIndicator.GLU.getCode().
     */
    public HealthInfoEntity getLatestGlucoseRecord(int weekdayNumber, String userId) {
        long dayStart = RecentCalendarValues.getWeekdayStartSeconds(weekdayNumber);
        long dayEnd = dayStart + 86400L;

        return DBInterface.instance().openReadableDb().getHealthInfoDao().queryBuilder()
                .where(HealthInfoDao.Properties.userId.eq(userId)
                        , HealthInfoDao.Properties.key.eq("GLU")
                        , HealthInfoDao.Properties.createdate.le(dayEnd))
                .orderDesc(HealthInfoDao.Properties.createdate)
                .limit(1)
                .unique();
    }

    /**
     * Same end-of-day lookup as getLatestGlucose, applied to the DBP key; getLatestSystolic below
     * does the same for SBP.
     */
    public HealthInfoEntity getLatestDiastolic(int weekdayNumber, String userId) {
        long dayStart = RecentCalendarValues.getWeekdayStartSeconds(weekdayNumber);
        long dayEnd = dayStart + 86400L;

        return DBInterface.instance().openReadableDb().getHealthInfoDao().queryBuilder()
                .where(HealthInfoDao.Properties.userId.eq(userId)
                        , HealthInfoDao.Properties.key.eq(HealthIndicator.DBP.getCode())
                        , HealthInfoDao.Properties.createdate.le(dayEnd))
                .orderDesc(HealthInfoDao.Properties.createdate)
                .limit(1)
                .unique();
    }

    public HealthInfoEntity getLatestSystolic(int weekdayNumber, String userId) {
        long dayStart = RecentCalendarValues.getWeekdayStartSeconds(weekdayNumber);
        long dayEnd = dayStart + 86400L;

        return DBInterface.instance().openReadableDb().getHealthInfoDao().queryBuilder()
                .where(HealthInfoDao.Properties.userId.eq(userId)
                        , HealthInfoDao.Properties.key.eq(HealthIndicator.SBP.getCode())
                        , HealthInfoDao.Properties.createdate.le(dayEnd))
                .orderDesc(HealthInfoDao.Properties.createdate)
                .limit(1)
                .unique();
    }

    public List<HealthInfoEntity> getHourlyHealthInfo(int weekdayNumber, String userId, String key) {
        long startDaySeconds = RecentCalendarValues.getWeekdayStartSeconds(weekdayNumber);
        AbstractDao dao = DBInterface.instance().openReadableDb().getHealthInfoDao();
        List<HealthInfoEntity> healthInfos = new ArrayList<>();
        //每4小时一个点
        long hourlySeconds = 4 * 60 * 60;
        // Six four-hour windows cover the 24 hours from the day's start: i = 1 spans start to
        // start + 14400, and i = 6 ends at start + 86400. Windows filter on updatedate with both
        // ends included, so a record updated exactly on a boundary matches two slots, and within a
        // slot the newest createdate is kept.
        for (int i = 1; i < 7; i++) {
            HealthInfoEntity info = (HealthInfoEntity) dao.queryBuilder().where(HealthInfoDao.Properties.userId.eq(userId), HealthInfoDao.Properties.key.eq(key), HealthInfoDao.Properties.updatedate.between((i - 1) * hourlySeconds + startDaySeconds, hourlySeconds * i + startDaySeconds)).orderDesc(HealthInfoDao.Properties.createdate).limit(1).unique();
            if (info == null) {
                info = new HealthInfoEntity.Builder().buildKey(key).buildValue("0").build();
            }
            healthInfos.add(info);

        }
        return healthInfos;
    }

    public void saveBloodPressure(String systolic, String diastolic, String pulse, String userId) {

        // One timestamp is shared by all three entities, so the systolic, diastolic and pulse rows
        // carry identical create and update times.
        Long currentTime = TimeUtil.nowSeconds();
        List<HealthInfoEntity> entities = new ArrayList<>();
        entities.add(new HealthInfoEntity.Builder()
                .withAutoGuid()
                .buildKey(HealthIndicator.SBP.getCode())
                .buildHealthtype("DEVICE_BLOOD_PRESSURE")
                .buildValue(systolic)
                .withCreateAndFrilter(currentTime)
                .buildUpdate(currentTime)
                .buildUnit(HealthIndicator.getUnit(HealthIndicator.SBP.getCode()))
                .withUserId(userId)
                .build());
        HealthInfoEntity diastolicEntity = new HealthInfoEntity.Builder()
                .withAutoGuid()
                .buildKey(HealthIndicator.DBP.getCode())
                .buildHealthtype("DEVICE_BLOOD_PRESSURE")
                .buildValue(diastolic)
                .withCreateAndFrilter(currentTime)
                .buildUpdate(currentTime)
                .buildUnit(HealthIndicator.getUnit(HealthIndicator.DBP.getCode()))
                .withUserId(userId)
                .build();
        entities.add(diastolicEntity);

        HealthInfoEntity pulseEntity = new HealthInfoEntity.Builder()
                .withAutoGuid()
                .buildKey(HealthIndicator.PULSE.getCode())
                .buildHealthtype("DEVICE_BLOOD_PRESSURE")
                .buildValue(pulse)
                .withCreateAndFrilter(currentTime)
                .buildUpdate(currentTime)
                .buildUnit(HealthIndicator.getUnit(HealthIndicator.PULSE.getCode()))
                .withUserId(userId)
                .build();
        entities.add(pulseEntity);
        // All three rows go in one transaction; insertOrReplace overwrites any existing row with
        // the same key.
        DBInterface.instance().openWritableDb().getHealthInfoDao().insertOrReplaceInTx(entities);
    }

    /**
     * Writes one glucose reading the same way saveBloodPressure does, stamped with the current
     * time in seconds.
     */
    public void saveGlucose(String glucose, String userId) {

        Long currentTime = TimeUtil.nowSeconds();
        List<HealthInfoEntity> entities = new ArrayList<>();
        entities.add(new HealthInfoEntity.Builder()
                .withAutoGuid()
                .buildKey(HealthIndicator.GLU.getCode())
                .buildHealthtype("DEVICE_BLOOD_GLUCOSE")
                .buildValue(glucose)
                .withCreateAndFrilter(currentTime)
                .buildUpdate(currentTime)
                .buildUnit(HealthIndicator.getUnit(HealthIndicator.GLU.getCode()))
                .withUserId(userId)
                .build());

        DBInterface.instance().openWritableDb().getHealthInfoDao().insertOrReplaceInTx(entities);
    }
}
