// Stand-in for the drarebex scale SDK's height-and-weight reading (cn.drarebex.ble.sdk, not
// served): what BleGrowConnectService reads from a weight or history frame and broadcasts.
package cn.drarebex.ble.sdk;

import java.io.Serializable;
import java.util.Date;

/**
 * Holds one reading in fields set one by one; only weight, height and stability can be read back,
 * while the unit, sign, type and history values are stored without getters.
 */
public class GrowMeasure implements Serializable {
    public enum UnitTypeEnum {kgUnit, lbUnit}

    public enum DataTypeEnum {DataTypeWeigh, DataTypeHistory}

    private int weightKg;
    private int weightLb;
    private int heightCm;
    private boolean ifStable;
    private UnitTypeEnum unitType;
    private boolean symbol;
    private DataTypeEnum dataType;
    private Date historyDate;
    private int historyWeightKg;
    private int historyHeightCm;
    private int historyUserSerimal;
    private int historyDataSerimal;
    private int historyDataAmount;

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

    public int getHeightCm() {
        return heightCm;
    }

    public void setHeightCm(int heightCm) {
        this.heightCm = heightCm;
    }

    public boolean isIfStable() {
        return ifStable;
    }

    public void setIfStable(boolean ifStable) {
        this.ifStable = ifStable;
    }

    public void setUnitType(UnitTypeEnum unitType) {
        this.unitType = unitType;
    }

    public void setSymbol(boolean symbol) {
        this.symbol = symbol;
    }

    public void setDataType(DataTypeEnum dataType) {
        this.dataType = dataType;
    }

    public void setHistoryDate(Date historyDate) {
        this.historyDate = historyDate;
    }

    public void setHistoryWeightKg(int historyWeightKg) {
        this.historyWeightKg = historyWeightKg;
    }

    public void setHistoryHeightCm(int historyHeightCm) {
        this.historyHeightCm = historyHeightCm;
    }

    public void setHistoryUserSerimal(int historyUserSerimal) {
        this.historyUserSerimal = historyUserSerimal;
    }

    public void setHistoryDataSerimal(int historyDataSerimal) {
        this.historyDataSerimal = historyDataSerimal;
    }

    public void setHistoryDataAmount(int historyDataAmount) {
        this.historyDataAmount = historyDataAmount;
    }
}
