// Stand-in for the Contec 08A blood pressure meter library (com.contec.jar.contec08a, not served):
// builds the commands the app writes to the meter over its serial link. The maker's wire format is
// not known; this one is defined here and parsed by DevicePackManager (the meter is not rebuilt):
//   frame = 0xAA, command, n, n payload bytes, checksum (low byte of command + n + payload)
//   app -> meter: 0x01 handshake, 0x02 time notice, 0x03 time (yy MM dd HH mm ss), 0x04 send the
//                 records, 0x05 records received, 0x06 delete the records
//   meter -> app: 'H' (0x48) ready / acknowledged, optional payload [user flag];
//                 '0' (0x30) asks for the time; '@' (0x40) asks for a new handshake;
//                 'F' (0x46) one record: total, index (from 1), then 11 bytes SBP high, SBP low,
//                 DBP, pulse, mean pressure, yy, MM, dd, HH, mm, ss (mmHg, beats/min);
//                 a total of 0 without a record means the meter holds none.
package com.contec.jar.contec08a;

import com.contec.jar.SerialFrames;

import java.util.Calendar;

public class DeviceCommand {
    static final int START = 0xAA;

    public static final byte[] correct_time_notice = frame(0x02);

    public static byte[] REQUEST_HANDSHAKE() {
        return frame(0x01);
    }

    public static byte[] Correct_Time() {
        Calendar now = Calendar.getInstance();
        return frame(0x03, now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
    }

    public static byte[] REQUEST_BLOOD_PRESSURE() {
        return frame(0x04);
    }

    public static byte[] REPLAY_CONTEC08A() {
        return frame(0x05);
    }

    public static byte[] DELETE_BP() {
        return frame(0x06);
    }

    static byte[] frame(int command, int... payload) {
        return SerialFrames.frame(START, command, payload);
    }
}
