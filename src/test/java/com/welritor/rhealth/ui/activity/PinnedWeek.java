package com.welritor.rhealth.ui.activity;

import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.rhealth.avatar.HealthIndicator;
import com.welritor.rhealth.config.ServerConfig;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.library.util.SignatureCache;
import com.welritor.rhealth.testing.ClinicFixture;

import org.junit.rules.ExternalResource;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Makes today a Wednesday for the app's calendar (through the default time zone), so that this
 * week has days before and after today whatever the real date; stores measurements.
 */
public class PinnedWeek extends ExternalResource {

    private TimeZone saved;

    @Override
    protected void before() {
        saved = TimeZone.getDefault();
        int days = Calendar.WEDNESDAY - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.DAY_OF_WEEK);
        TimeZone.setDefault(new SimpleTimeZone(days * 86400000, "Wednesday"));
    }

    @Override
    protected void after() {
        TimeZone.setDefault(saved);
    }

    /** Seconds at the hour (and 30 minutes) of the day daysAgo days before today. */
    public static long at(int daysAgo, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -daysAgo);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 30);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    private static HealthInfoEntity row(String userId, String type, long seconds, String key, String value) {
        return new HealthInfoEntity.Builder().withAutoGuid().withUserId(userId).buildHealthtype(type)
                .buildKey(key).buildValue(value).buildUnit(HealthIndicator.getUnit(key))
                .withCreateAndFrilter(seconds).buildUpdate(seconds).build();
    }

    /** Stores one measurement (key, value pairs of one health type and time) in the database. */
    public static void store(String userId, String type, long seconds, String... keyValues) {
        for (int i = 0; i < keyValues.length; i += 2) {
            DBInterface.instance().insertOrUpdateHealthInfo(row(userId, type, seconds, keyValues[i], keyValues[i + 1]));
        }
    }

    /** Puts one measurement taken elsewhere on the clinic server, as the app's sync uploads it. */
    public static void upload(String userId, String type, long seconds, String... keyValues) throws Exception {
        StringBuilder rows = new StringBuilder("[");
        for (int i = 0; i < keyValues.length; i += 2) {
            rows.append(i == 0 ? "" : ",").append("{\"GUID\":\"").append(UUID.randomUUID())
                    .append("\",\"HEALTHTYPE\":\"").append(type).append("\",\"KEY\":\"").append(keyValues[i])
                    .append("\",\"VALUE\":\"").append(keyValues[i + 1]).append("\",\"UNIT\":\"\",\"CREATED\":")
                    .append(seconds).append(",\"UPDATED\":").append(seconds).append(",\"USERID\":\"").append(userId).append("\"}");
        }
        Map<String, Object> params = new HashMap<>();
        params.put("LASTTIME", Long.MAX_VALUE);
        params.put("HEALTHDATA", rows.append("]").toString());
        ClinicFixture.request(new FacadeProtocol(ServerConfig.getBaseUrl(), "Health", "GetFamily_User_Health", params)
                .withToken(SignatureCache.getInstance().getSignature()));
    }
}
