/*
 * Reads and writes per-user health readings in the local greenDAO HealthInfo table, and groups
 * them into day or month windows. Windows are counted in seconds from midnight boundaries. Some
 * start from baseTime, the midnight six days ago, captured once when the store is built. Others
 * come from Calendar arithmetic done on each call. Daily queries keep only the newest reading in
 * each window, and empty days become placeholder entities whose value is "0", which getBmiLevels
 * turns into an unmeasured level. saveWeightRecord writes data: it splits one scale reading into
 * one row per present metric, all sharing one timestamp.
 */
package com.welritor.rhealth.data;

import android.util.Pair;

import com.welritor.android.R;
import com.welritor.rhealth.avatar.HealthIndicator;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.dao.HealthInfoDao;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.db.entities.WeightRecord;
import com.welritor.rhealth.library.util2.NumberChecks;
import com.welritor.rhealth.library.util2.RecentCalendarValues;
import com.welritor.rhealth.util.TimeUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Desc :  用于获取统计用户的录入的一周的指数以及
 */
public class HealthInfoStore extends HealthInfoQueryBase {

    /**
     * Captured once when the store is built, so it does not move forward if the instance outlives
     * the day.
     */
    long startTime = RecentCalendarValues.getTodayMidnight();

    /**
     * One day as 86400 seconds. queryWeekRecords adds multiples of it to baseTime to build its
     * seven daily windows.
     */
    long dayMillis = 24 * 60 * 60;

    /**
     * Start of the seven-day span used by queryWeekRecords, fixed in the constructor. It is six
     * days before today's midnight, so the seventh window ends with today.
     */
    long baseTime;

    public HealthInfoStore() {
        RecentCalendarValues.formatDate(this.startTime);
        baseTime = RecentCalendarValues.getSixDaysAgoMidnight();
    }

    /**
     * Returns the seven dates of the current Sunday-to-Saturday week as yyyy-MM-dd strings, Sunday
     * first. It moves one Calendar to each DAY_OF_WEEK value from SUNDAY (1) to SATURDAY (7) and
     * formats each date.
     */
    public static List<String> getWeekDates() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        // With Sunday as the first day, setting DAY_OF_WEEK stays inside the week that starts on
        // the Sunday on or before today, so a call made on a Sunday yields that Sunday through the
        // next Saturday.
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        List<String> weekDays = new ArrayList<>();
        for (int daySkip = Calendar.SUNDAY; daySkip <= Calendar.SATURDAY; daySkip++) {
            calendar.set(Calendar.DAY_OF_WEEK, (daySkip));
            calendar.getTime();
            String day = dateFormat.format(calendar.getTime());
            weekDays.add(day);
        }
        return weekDays;
    }


    /**
     * Gives the first and last dates of the current Sunday-based week as yyyy-MM-dd strings.
     * getActualMaximum(DAY_OF_WEEK) is 7 (Saturday), so a call on a Wednesday returns that week's
     * Sunday and Saturday. queryThisWeek matches these strings against createFilter.
     */
    public static Pair<String, String> getCurrentWeekRange() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        calendar.set(Calendar.DAY_OF_WEEK, (Calendar.SUNDAY));//第一天为星期天
        calendar.getTime();
        String from = dateFormat.format(calendar.getTime());
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getActualMaximum(Calendar.DAY_OF_WEEK));
        String to = dateFormat.format(calendar.getTime());
        return new Pair<>(from, to);
    }

    /**
     * Maps the seven daily BMI readings from queryWeekRecords, oldest first, to levels. Each value
     * is parsed before the "0" check, so a stored value that is not a float throws
     * NumberFormatException. Placeholder days become UNMEASURE.
     */
    public List<BmiCategory> getBmiLevels(String id) {
        List<HealthInfoEntity> entities = queryWeekRecords(HealthIndicator.BMI.getCode(), id);
        List<BmiCategory> bmiLevels = new ArrayList<>();
        for (HealthInfoEntity item : entities) {
            String text = item.getValue();
            float value = Float.parseFloat(item.getValue());
            BmiCategory level;
            // Only the exact text "0" counts as unmeasured: "0.0" parses to 0 and lands in THINER.
            // The bands are: below 18.5 THINER, 18.5 up to 24 GOOD, 24 up to 28 HEAVIER, 28 and
            // above TOHEAVY. For example, 23.9 is GOOD and 24.0 is HEAVIER. NaN fails every
            // comparison and reaches continue, so the list can hold fewer than seven items.
            if (text.equals("0"))
                level = new BmiCategory(BmiLevel.UNMEASURE);
            else if (value >= 18.5 && value < 24)
                level = new BmiCategory(BmiLevel.GOOD);
            else if (value < 18.5)
                level = new BmiCategory(BmiLevel.THINER);
            else if (value >= 24 && value < 28)
                level = new BmiCategory(BmiLevel.HEAVIER);
            else if (value >= 28)
                level = new BmiCategory(BmiLevel.TOHEAVY);
            else
                continue;
            bmiLevels.add(level);
        }
        return bmiLevels;
    }

    /**
     * Returns exactly seven entities, one per day from six days ago through today. Entry i is the
     * newest record for the key in the half-open window [baseTime + (i-1)*86400, baseTime +
     * i*86400). For i = 1 that window is the whole day six days ago.
     */
    public List<HealthInfoEntity> queryWeekRecords(String key, String userId) {

        HealthInfoDao healthInfoDao = DBInterface.instance().openReadableDb().getHealthInfoDao();

        List<HealthInfoEntity> result = new ArrayList<>();

        for (int inter = 1; inter <= 7; inter++) {
            QueryBuilder<HealthInfoEntity> queryBuilder = healthInfoDao.queryBuilder();

            // Sorting by createdate descending with limit 1 keeps only the day's last reading.
            // unique() yields null when the day has none.
            HealthInfoEntity temp = queryBuilder
                    .where(HealthInfoDao.Properties.userId.eq(userId), HealthInfoDao.Properties.key.eq(key), HealthInfoDao.Properties.createdate.ge(baseTime + dayMillis * (inter - 1)), HealthInfoDao.Properties.createdate.lt(baseTime + dayMillis * (inter)))
                    .orderDesc(HealthInfoDao.Properties.createdate)
                    .limit(1)
                    .unique();

            // Empty days get a placeholder with only the key and the value "0", so list positions
            // stay lined up with days. The placeholder has no user id, dates or guid.
            if (temp == null) {
                temp = new HealthInfoEntity.Builder().buildKey(key).buildValue("0").build();
            }
            result.add(temp);
        }

        return result;
    }

    /**
     * get all the weeks Data
     *
     * @param key   the code is the table filed
     * @param exist the user id
     * @return the data of the current week, oldest first
     */
    public List<HealthInfoEntity> queryThisWeek(String key, String exist) {
        // The range holds date strings, so this matches createFilter with an inclusive between
        // from Sunday to Saturday, unlike the numeric createdate windows used by the other
        // queries.
        Pair<String, String> range = HealthInfoStore.getCurrentWeekRange();

        HealthInfoDao healthInfoDao = DBInterface.instance().openReadableDb().getHealthInfoDao();

        return healthInfoDao.queryBuilder()
                .where(HealthInfoDao.Properties.userId.eq(exist), HealthInfoDao.Properties.key.eq(key), HealthInfoDao.Properties.createFilter.between(range.first, range.second))
                .orderAsc(HealthInfoDao.Properties.createdate)
                .list();
    }

    /**
     * return the start of the day 29 days ago
     *
     * @return the start of that day in seconds
     */
    public long getThirtyDaysStart() {
        Calendar startDate = Calendar.getInstance();
        // Going back 29 days rather than 30 makes today the thirtieth day of the span used by
        // getLast30DayRecords. Clearing the time fields gives that day's midnight, and dividing by
        // 1000 turns milliseconds into the seconds the query bounds use.
        startDate.add(Calendar.DAY_OF_YEAR, -29);
        startDate.set(Calendar.HOUR_OF_DAY, 0);
        startDate.set(Calendar.MINUTE, 0);
        startDate.set(Calendar.SECOND, 0);
        startDate.set(Calendar.MILLISECOND, 0);

        return startDate.getTime().getTime() / 1000;

    }


    /**
     * Used by getYearlyAverages: each month pass replaces it with that month's rows. After a call
     * it holds the last month's result, and it is shared by every caller of this instance.
     */
    List<HealthInfoEntity> cachedEntities = new ArrayList<>();

    /**
     * @param key   health  keys
     * @param exist the userId
     * @return the  entities for the month every days data
     */
    public List<HealthInfoEntity> getLast30DayRecords(String key, String exist) {

        HealthInfoDao healthInfoDao = DBInterface.instance().openReadableDb().getHealthInfoDao();

        List<HealthInfoEntity> results = new ArrayList<>();

        long beginL = getThirtyDaysStart();

        final long day_L = 24 * 60 * 60;
        // Thirty half-open day windows starting at beginL: day 0 is 29 days ago and day 29 is
        // today. Each yields the newest reading or a "0" placeholder, so the list always has 30
        // items, oldest first.
        for (int day = 0; day < 30; day++) {
            HealthInfoEntity temp = healthInfoDao.queryBuilder()
                    .where(HealthInfoDao.Properties.key.eq(key), HealthInfoDao.Properties.userId.eq(exist), HealthInfoDao.Properties.createdate.ge(beginL + day * day_L), HealthInfoDao.Properties.createdate.lt(beginL + day_L * (day + 1)))
                    .orderDesc(HealthInfoDao.Properties.createdate)
                    .limit(1)
                    .unique();
            if (temp == null) {
                temp = new HealthInfoEntity.Builder().buildKey(key).buildValue("0").build();
            }
            results.add(temp);
        }
        return results;
    }

    /**
     * Returns twelve monthly averages, oldest month first and the current month last. Each average
     * is computed in memory from every record whose createdate falls in that month.
     */
    public List<Float> getYearlyAverages(String key, String exist) {
        HealthInfoDao healthInfoDao = DBInterface.instance().openReadableDb().getHealthInfoDao();
        List<Float> res = new ArrayList<>();

        Calendar date = Calendar.getInstance();
        int month = date.get(Calendar.MONTH);
        // The day of month is set to 1 before the month moves back, so a date like the 31st cannot
        // spill into the next month. A negative month rolls into the previous year: for example,
        // MONTH 2 (March) minus 11 gives April of last year.
        date.set(Calendar.DATE, 1);
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        date.set(Calendar.MONTH, month - 11);
        for (int i = 0; i <= 11; i++) {

            // Each pass takes the current month start, then advances one month to get its end.
            // between includes both ends, so a record exactly on a month boundary counts in two
            // months.
            long beginTime = (date.getTimeInMillis() / 1000);
            date.add(Calendar.MONTH, 1);
            long endTime = (date.getTimeInMillis() / 1000);

            cachedEntities = healthInfoDao.queryBuilder()
                    .where(HealthInfoDao.Properties.userId.eq(exist), HealthInfoDao.Properties.key.eq(key), HealthInfoDao.Properties.createdate.between(beginTime, endTime))
                    .list();

            float value = 0f;

            int errorLevel = 0;

            // Non-numeric values are counted in errorLevel and left out of the divisor. For
            // example, the values "60", "62" and "abc" give (60 + 62) / 2 = 61. A month with no
            // rows, or with only non-numeric rows, stays 0.
            if (cachedEntities.size() > 0) {
                for (int j = 0; j < cachedEntities.size(); j++) {
                    String temp = cachedEntities.get(j).getValue();
                    if (NumberChecks.isNumber(temp)) {
                        value += Float.parseFloat(temp);
                    } else {
                        value += 0;
                        errorLevel++;
                    }
                }
                if (cachedEntities.size() > errorLevel) {
                    value = value / (cachedEntities.size() - errorLevel);
                }
            }
            res.add(value);
        }
        return res;

    }


    /**
     * Returns the newest weight record whose createdate is at most getWeekdayStartSeconds(day)
     * plus 86400, or null if the user has none. The bound is inclusive, so a record exactly at
     * that bound also qualifies.
     */
    public HealthInfoEntity getWeightRecordBefore(int day, String exist) {
        final long secondDay = 24 * 60 * 60;
        long baseData = RecentCalendarValues.getWeekdayStartSeconds(day);

        HealthInfoDao healthInfoDao = DBInterface.instance().openReadableDb().getHealthInfoDao();

        HealthInfoEntity healthInfoEntity;

        healthInfoEntity = healthInfoDao
                .queryBuilder()
                .where(HealthInfoDao.Properties.userId.eq(exist),
                        HealthInfoDao.Properties.key.eq(HealthIndicator.WEIGHT.getCode()),
                        HealthInfoDao.Properties.createdate.le(baseData + secondDay))
                .orderDesc(HealthInfoDao.Properties.createdate)
                .limit(1)
                .unique();
        return healthInfoEntity;
    }

    /**
     * Splits the 86400 seconds after getWeekdayStartSeconds(day) into six 4-hour buckets
     * (timeInter 1 to 6) on updatedate. For each bucket it returns the row with the newest
     * createdate, or a "0" placeholder, so the list always has six items. The inclusive between
     * lets a record on a bucket edge match two adjacent buckets.
     */
    public List<HealthInfoEntity> getWeeklyRecords(int day, String userId, String key) {

        final long timeGap = 4 * 60 * 60;

        long baseDate = RecentCalendarValues.getWeekdayStartSeconds(day);

        HealthInfoDao healthInfoDao = DBInterface.instance().openReadableDb().getHealthInfoDao();

        List<HealthInfoEntity> healthInfoEntities = new ArrayList<>();
        HealthInfoEntity healthInfoEntity;
        for (int timeInter = 1; timeInter < 7; timeInter++) {
            healthInfoEntity = healthInfoDao.queryBuilder()
                    .where(HealthInfoDao.Properties.userId.eq(userId),
                            HealthInfoDao.Properties.key.eq(key),
                            HealthInfoDao.Properties.updatedate.between(baseDate + timeGap * (timeInter - 1), timeGap * timeInter + baseDate))
                    .orderDesc(HealthInfoDao.Properties.createdate)
                    .limit(1)
                    .unique();
            if (healthInfoEntity == null) {
                healthInfoEntity = new HealthInfoEntity.Builder().buildKey(key).buildValue("0").build();
            }
            healthInfoEntities.add(healthInfoEntity);
        }
        return healthInfoEntities;
    }

    /**
     * Finds the record for the key passed as weight whose createdate equals seconds exactly, or
     * null when no row matches.
     */
    public HealthInfoEntity getRecordAtTime(String userId, long seconds, String weight) {
        HealthInfoDao healthInfoDao = DBInterface.instance().openReadableDb().getHealthInfoDao();

        HealthInfoEntity healthInfoEntity;
        healthInfoEntity = healthInfoDao.queryBuilder()
                .where(HealthInfoDao.Properties.userId.eq(userId),
                        HealthInfoDao.Properties.key.eq(weight),
                        HealthInfoDao.Properties.createdate.eq(seconds))
                .unique();
        return healthInfoEntity;
    }


    //返回：按创建时间倒序排列的Weight的list
    public List<HealthInfoEntity> getWeightHistory(String userId) {
        HealthInfoDao healthInfoDao = DBInterface.instance().openReadableDb().getHealthInfoDao();
        List<HealthInfoEntity> healthInfoEntities = healthInfoDao.queryBuilder()
                .where(HealthInfoDao.Properties.userId.eq(userId), HealthInfoDao.Properties.key.eq(HealthIndicator.WEIGHT.getCode()))
                .orderDesc(HealthInfoDao.Properties.createdate)
                .list();
        return healthInfoEntities;
    }

    /**
     * Newest weight record by createdate, or null when the user has none.
     */
    public HealthInfoEntity getLatestWeight(String userId) {
        HealthInfoDao healthInfoDao = DBInterface.instance().openReadableDb().getHealthInfoDao();

        HealthInfoEntity healthInfoEntity = healthInfoDao.queryBuilder()
                .where(HealthInfoDao.Properties.userId.eq(userId), HealthInfoDao.Properties.key.eq(HealthIndicator.WEIGHT.getCode()))
                .orderDesc(HealthInfoDao.Properties.createdate).limit(1).unique();
        return healthInfoEntity;

    }


    //添加所有类型的体重值，并形成历史数据。
    public void saveWeightRecord(WeightRecord weightRecord) {

        // One timestamp serves every row, so all metrics from one reading share createdate, the
        // filter value and the update time. They can then be found together by exact time, as
        // getRecordAtTime does.
        Long time = TimeUtil.nowSeconds();

        List<HealthInfoEntity> healthDataSimpleEntityList = new ArrayList<>();
        String userGuid = weightRecord.getUserId();
        // Each present metric becomes its own row with a new guid, its indicator key and unit, and
        // the health type DEVICE_WEIGHT. Null metrics are skipped, so a reading with only weight
        // and BMI writes two rows.
        if (weightRecord.getWeight() != null) {

            String temp = weightRecord.getWeight().toString();
            HealthInfoEntity healthData = new HealthInfoEntity.Builder()
                    .withAutoGuid()
                    .buildKey(HealthIndicator.WEIGHT.getCode())
                    .buildHealthtype("DEVICE_WEIGHT")
                    .buildValue(temp)
                    .withCreateAndFrilter(time)
                    .buildUpdate(time)
                    .buildUnit(HealthIndicator.getUnit(HealthIndicator.WEIGHT.getCode()))
                    .withUserId(userGuid)
                    .build();
            healthDataSimpleEntityList.add(healthData);
        }
        if (weightRecord.getFat() != null) {
            String temp = weightRecord.getFat().toString();
            HealthInfoEntity healthData = new HealthInfoEntity.Builder()
                    .withAutoGuid()
                    .buildKey(HealthIndicator.FAT.getCode())
                    .buildHealthtype("DEVICE_WEIGHT")
                    .buildValue(temp)
                    .buildUnit(HealthIndicator.getUnit(HealthIndicator.FAT.getCode()))
                    .withCreateAndFrilter(time)
                    .withUserId(userGuid)
                    .buildUpdate(time)
                    .build();
            healthDataSimpleEntityList.add(healthData);
        }

        if (weightRecord.getBone() != null) {
            String temp = weightRecord.getBone().toString();
            HealthInfoEntity healthData = new HealthInfoEntity.Builder()
                    .withAutoGuid()
                    .buildKey(HealthIndicator.BONES.getCode())
                    .buildHealthtype("DEVICE_WEIGHT")
                    .buildValue(temp)
                    .withCreateAndFrilter(time)
                    .buildUpdate(time)
                    .withUserId(userGuid)
                    .buildUnit(HealthIndicator.getUnit(HealthIndicator.BONES.getCode()))
                    .build();
            healthDataSimpleEntityList.add(healthData);
        }
        if (weightRecord.getMuscle() != null) {
            String temp = weightRecord.getMuscle().toString();
            HealthInfoEntity healthData = new HealthInfoEntity.Builder()
                    .withAutoGuid()
                    .buildKey(HealthIndicator.MUSCLE.getCode())
                    .buildHealthtype("DEVICE_WEIGHT")
                    .buildValue(temp)
                    .withCreateAndFrilter(time)
                    .buildUpdate(time)
                    .withUserId(userGuid)
                    .buildUnit(HealthIndicator.getUnit(HealthIndicator.MUSCLE.getCode()))
                    .build();
            healthDataSimpleEntityList.add(healthData);
        }
        if (weightRecord.getKcal() != null) {
            String temp = weightRecord.getKcal().toString();
            HealthInfoEntity healthInfoEntity = new HealthInfoEntity.Builder()
                    .withAutoGuid()
                    .buildKey(HealthIndicator.CALORIE.getCode())
                    .buildHealthtype("DEVICE_WEIGHT")
                    .buildValue(temp)
                    .withCreateAndFrilter(time)
                    .buildUpdate(time)
                    .withUserId(userGuid)
                    .buildUnit(HealthIndicator.getUnit(HealthIndicator.CALORIE.getCode()))
                    .build();
            healthDataSimpleEntityList.add(healthInfoEntity);
        }
        if (weightRecord.getHydration() != null) {
            String temp = weightRecord.getHydration().toString();
            HealthInfoEntity healthInfoEntity = new HealthInfoEntity.Builder()
                    .withAutoGuid()
                    .buildKey(HealthIndicator.WATER.getCode())
                    .buildHealthtype("DEVICE_WEIGHT")
                    .buildValue(temp)
                    .withCreateAndFrilter(time)
                    .buildUpdate(time)
                    .withUserId(userGuid)
                    .buildUnit(HealthIndicator.getUnit(HealthIndicator.WATER.getCode()))
                    .build();
            healthDataSimpleEntityList.add(healthInfoEntity);
        }
        if (weightRecord.getBmi() != null) {
            String temp = weightRecord.getBmi().toString();
            HealthInfoEntity healthInfoEntity = new HealthInfoEntity.Builder()
                    .withAutoGuid()
                    .buildKey(HealthIndicator.BMI.getCode())
                    .buildHealthtype("DEVICE_WEIGHT")
                    .buildValue(temp)
                    .withCreateAndFrilter(time)
                    .buildUpdate(time)
                    .withUserId(userGuid)
                    .buildUnit(HealthIndicator.getUnit(HealthIndicator.BMI.getCode()))
                    .build();
            healthDataSimpleEntityList.add(healthInfoEntity);
        }
        HealthInfoDao healthInfoDao = DBInterface.instance().openWritableDb().getHealthInfoDao();
        // All rows go in one transaction, so either every metric of the reading is stored or none
        // is.
        healthInfoDao.insertOrReplaceInTx(healthDataSimpleEntityList);
    }


    /**
     * UNMEASURE marks the days that getBmiLevels finds as placeholders with the value "0".
     */
    public enum BmiLevel {
        GOOD, THINER, HEAVIER, TOHEAVY, UNMEASURE
    }

    public static class BmiCategory {
        private final BmiLevel level;

        public BmiCategory(BmiLevel level) {
            this.level = level;
        }

        /**
         * A null level and UNMEASURE both fall through to grey.
         */
        public int getColorRes() {
            if (level == BmiLevel.GOOD)
                return R.color.md_yellow_600;
            else if (level == BmiLevel.THINER)
                return R.color.md_yellow_400;
            else if (level == BmiLevel.HEAVIER)
                return R.color.md_red_200;
            else if (level == BmiLevel.TOHEAVY)
                return R.color.md_red_400;
            else return R.color.md_grey_400;
        }


    }


}
