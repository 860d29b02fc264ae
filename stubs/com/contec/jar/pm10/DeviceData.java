// Stand-in for the PM10 library's record (com.contec.jar.pm10, not served): the case info and
// waveform of the record being fetched (format in DeviceCommand).
package com.contec.jar.pm10;

import java.util.Arrays;

public class DeviceData {
    public int index;
    /** "yyyy-MM-dd HH:mm:ss". */
    public String date;
    public int heartRate;
    public int[] waveform = new int[0];

    @Override
    public String toString() {
        return "DeviceData{index=" + index + ", date=" + date + ", heartRate=" + heartRate
                + ", waveform=" + Arrays.toString(waveform) + "}";
    }
}
