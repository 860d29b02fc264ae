// Stand-in for the drarebex body scale SDK (cn.drarebex.ble.sdk.body, not served): only the
// listener type that BleBodyConnectService.setOnInitService takes.
package cn.drarebex.ble.sdk.body;

public class BleBodySDK {
    /** Told once the SDK's service is bound and ready to connect. */
    public interface OnInitService {
        void OnInitService();
    }
}
