// Stand-in for the update SDK's AnalyticsHelper (not served by any registry), whose update check
// here asks the clinic server's replacement instead of the vendor's service: it asks for the newest
// version of this package and, when that is newer than the installed one, offers Bugly's upgrade
// dialog; otherwise a toast says the app is up to date, or that the check failed. The address
// comes from the network layer's rhealth.server setting only; without it there is no server to
// ask, and the check fails.
package sdk.update.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.tencent.bugly.beta.ui.BetaActivity;
import com.tencent.bugly.beta.ui.BetaFragmentRegistry;
import com.tencent.bugly.beta.ui.UpgradeDialog;
import com.welritor.android.ApplicationLoader;
import com.welritor.android.network.Message;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.request.Connect;
import com.welritor.android.network.request.ConnectManager;
import com.welritor.android.network.request.RMConnect;
import com.welritor.rhealth.config.ServerConfig;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsHelper {

    private AnalyticsHelper() {
    }

    public static void checkUpdate() {
        final Context context = ApplicationLoader.applicationContext;
        String baseUrl = ServerConfig.getBaseUrl();
        if (context == null) {
            return;
        }
        if (ConnectManager.resolveUrl(baseUrl).equals(baseUrl)) {
            Toast.makeText(context, "检查更新失败", Toast.LENGTH_SHORT).show();
            return;
        }
        final int versionCode;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("PACKAGE", context.getPackageName());
        params.put("VERSIONCODE", versionCode);
        final FacadeProtocol protocol = new FacadeProtocol(baseUrl, "UnHandle", "GetLatestVersion", params);
        ConnectManager.getInstance().request(context, new RMConnect.Builder(AnalyticsHelper.class)
                .withProtocol(protocol)
                .withDelegate(new Connect.AckDelegate() {
                    @Override
                    public void onResult(Message request, Message error) {
                        JsonNode latest = protocol.getResponse();
                        if (error != null || latest == null) {
                            Toast.makeText(context, "检查更新失败", Toast.LENGTH_SHORT).show();
                        } else if (latest.path("VERSIONCODE").asInt(0) > versionCode) {
                            offer(context, latest);
                        } else {
                            Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .build());
    }

    private static void offer(Context context, JsonNode latest) {
        int id = BetaFragmentRegistry.register(UpgradeDialog.newInstance(latest.path("TITLE").asText(),
                latest.path("VERSIONNAME").asText(), latest.path("NOTE").asText(), latest.path("URL").asText()));
        Intent intent = new Intent(context, BetaActivity.class);
        intent.putExtra("frag", id);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
