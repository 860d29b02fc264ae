// Stand-in for the analytics SDK's AnalyticsConfig (not served by any registry; an analytics
// service is not rebuilt): keeps the app id, package, version and channel it is built with.
package analytics.sdk.core;

import android.content.Context;

public class AnalyticsConfig {

    final String appId;
    final String packageName;
    final String versionName;
    final String channel;

    private AnalyticsConfig(Builder builder) {
        appId = builder.appId;
        packageName = builder.packageName;
        versionName = builder.versionName;
        channel = builder.channel;
    }

    public static class Builder {
        private final String appId;
        private String packageName;
        private String versionName;
        private String channel;

        public Builder(Context context, String appId) {
            this.appId = appId;
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setVersionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public AnalyticsConfig build() {
            return new AnalyticsConfig(this);
        }
    }
}
