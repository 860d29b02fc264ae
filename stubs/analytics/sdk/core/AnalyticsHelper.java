// Stand-in for the analytics SDK's AnalyticsHelper (not served by any registry; an analytics
// service is not rebuilt): keeps the configuration, user and properties it is given and sends
// nothing anywhere.
package analytics.sdk.core;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AnalyticsHelper {

    private static volatile AnalyticsConfig config;
    private static volatile String user;
    private static final Map<String, String> properties = new ConcurrentHashMap<>();
    private static volatile boolean started;

    private AnalyticsHelper() {
    }

    /** @param icon the app's icon; @param mainActivity the activity a notification would open */
    public static void init(Context context, AnalyticsConfig analyticsConfig, int icon, Class<?> mainActivity) {
        config = analyticsConfig;
    }

    public static void setUser(String name) {
        user = name;
    }

    /** A null value removes the property. */
    public static void setProperty(Context context, String key, String value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }

    public static void start() {
        started = true;
    }
}
