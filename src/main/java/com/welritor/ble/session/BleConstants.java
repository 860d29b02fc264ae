package com.welritor.ble.session;

/**
 * Names the supported meters and scales advertise, as DeviceTypeDetector, the Bt classifiers and
 * the test screens compare them.
 */
public class BleConstants {
    /** Contec blood pressure meter (serial). */
    public static final String NIBP03_NAME = "NIBP03";
    /** The device ContecTestActivity looks for: the Contec blood pressure meter. */
    public static final String DEVICE_NAME = NIBP03_NAME;
    /** Contec glucose meter (serial). */
    public static final String BG01_NAME = "BG01";
    /** Contec ECG recorder (serial). */
    public static final String PM10_NAME = "PM10";
    /** Contec pulse oximeter (serial). */
    public static final String SPO2_DEVICE = "SpO2";
    /** Bioland blood pressure meter (BLE). */
    public static final String BIOLAND_BPM_NAME = "Bioland-BPM";
    /** Bioland glucose meter (BLE). */
    public static final String BIOLAND_BGM_NAME = "Bioland-BGM";
    /** Body fat scale driven by cn.drarebex.ble.sdk.fat.BleSDK (BLE). */
    public static final String ELECTRONIC_SCALE_NAME = "Electronic Scale";
}
