// Stand-in for the Contec CMSSXT glucose meter library (cn.com.contec.jar.cmssxt, not served):
// builds the commands the app writes to the meter over its serial link. The maker's wire format is
// not known; this one is defined here and parsed by DevicePackManager (the meter is not rebuilt):
//   frame = 0xBB, command, n, n payload bytes, checksum (low byte of command + n + payload)
//   app -> meter: 0x01 read the ID, 0x02 set the time (yy MM dd HH mm), 0x03 set the time with
//                 seconds (yy MM dd HH mm ss), 0x04 send the records
//   meter -> app: 0x81 ID: ID bytes, then the protocol version (2 or more: the meter keeps seconds);
//                 0x82 time set: [0 done, else failed]; 0x83 stored records: count (2 bytes);
//                 0x84 one record: total (2 bytes), index from 1 (2 bytes), yy, MM, dd, HH, mm,
//                 glucose in 0.1 mmol/L (2 bytes). Two-byte numbers are high byte first.
package cn.com.contec.jar.cmssxt;

import com.contec.jar.SerialFrames;

import java.util.Calendar;

public class DeviceCommand {
    static final int START = 0xBB;

    public static byte[] command_ReadID() {
        return frame(0x01);
    }

    public static byte[] command_VerifyTime() {
        Calendar now = Calendar.getInstance();
        return frame(0x02, now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
    }

    public static byte[] command_VerifyTimeSS() {
        Calendar now = Calendar.getInstance();
        return frame(0x03, now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
    }

    public static byte[] command_requestData() {
        return frame(0x04);
    }

    static byte[] frame(int command, int... payload) {
        return SerialFrames.frame(START, command, payload);
    }
}
