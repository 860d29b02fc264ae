// Stand-in for the drarebex scale SDK's body fat scale reading (cn.drarebex.ble.sdk, not served):
// what fat.BleSDK reads from a weight, composition or history frame (format in fat/BleSDK.java).
package cn.drarebex.ble.sdk;

public class FatMeasure {
    public enum DataTypeEnum {
        /** Live or stable weight alone. */
        DataTypeWeigh(0),
        /** Weight with fat, water, muscle, bone and kcal. */
        DataTypeFat(1),
        /** A weight the scale stored earlier. */
        DataTypeHistory(2);

        private final int value;

        DataTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final DataTypeEnum dataType;
    private final boolean ifStable;
    private final int weightKg;
    private final int fat;
    private final int hydration;
    private final int muscle;
    private final int bone;
    private final int kcal;

    /**
     * Weight in 0.1 kg, fat, water and muscle in 0.1 %, bone in 0.1 kg, kcal in kcal a day.
     */
    public FatMeasure(DataTypeEnum dataType, boolean ifStable, int weightKg, int fat, int hydration, int muscle,
                      int bone, int kcal) {
        this.dataType = dataType;
        this.ifStable = ifStable;
        this.weightKg = weightKg;
        this.fat = fat;
        this.hydration = hydration;
        this.muscle = muscle;
        this.bone = bone;
        this.kcal = kcal;
    }

    public DataTypeEnum getDataType() {
        return dataType;
    }

    public boolean isIfStable() {
        return ifStable;
    }

    public int getWeightKg() {
        return weightKg;
    }

    /** The stored weight of a history reading, 0.1 kg. */
    public int getHistoryWeightKg() {
        return dataType == DataTypeEnum.DataTypeHistory ? weightKg : 0;
    }

    public int getFat() {
        return fat;
    }

    public int getHydration() {
        return hydration;
    }

    public int getMuscle() {
        return muscle;
    }

    public int getBone() {
        return bone;
    }

    public int getKcal() {
        return kcal;
    }
}
