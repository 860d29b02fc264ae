// Stand-in for the Contec 08A library's record holder (com.contec.jar.contec08a, not served): the
// blood pressure records DevicePackManager took from the meter's 'F' frames (format in
// DeviceCommand).
package com.contec.jar.contec08a;

import java.util.ArrayList;

public class DeviceData {
    /** 11 bytes a record: SBP high, SBP low, DBP, pulse, mean pressure, yy, MM, dd, HH, mm, ss. */
    public ArrayList<byte[]> mData_blood = new ArrayList<>();
}
