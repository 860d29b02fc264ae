// Stand-in for the drarebex scale SDK's body scale reading (cn.drarebex.ble.sdk, not served): what
// BleBodyConnectService reads from a weight frame.
package cn.drarebex.ble.sdk;

public class BodyMeasure {
    private int weightKg;
    private int weightLb;
    private boolean ifStable;

    /** 0.1 kg. */
    public int getWeightKg() {
        return weightKg;
    }

    public void setWeightKg(int weightKg) {
        this.weightKg = weightKg;
    }

    public void setWeightLb(int weightLb) {
        this.weightLb = weightLb;
    }

    public boolean isIfStable() {
        return ifStable;
    }

    public void setIfStable(boolean ifStable) {
        this.ifStable = ifStable;
    }
}
