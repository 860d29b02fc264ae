// Stand-in for the Contec PM10 ECG recorder library (com.contec.jar.pm10, not served): builds the
// commands the app writes to the recorder over its serial link. The maker's wire format is not
// known; this one is defined here and parsed by DevicePackManager (the recorder is not rebuilt):
//   frame = 0xCC, type, n (2 bytes), n payload bytes, checksum (low byte of type + n + payload)
//   app -> recorder: 0x01 set the time (yy MM dd HH mm ss); 0x02 data info: what (0 the number of
//                    records, 2 one record's case info), index (2 bytes); 0x03 one record's
//                    waveform: index (2 bytes)
//   recorder -> app: 0xF2 time set; 0xE0 number of records (2 bytes); 0xE1 case info: index
//                    (2 bytes), yy, MM, dd, HH, mm, ss, heart rate; 0xFF waveform: index (2 bytes),
//                    then samples of 2 bytes; 0xC0 records deleted.
// Numbers of 2 bytes are high byte first.
package com.contec.jar.pm10;

import java.util.Calendar;

public class DeviceCommand {
    static final int START = 0xCC;

    public static byte[] SET_TIME() {
        Calendar now = Calendar.getInstance();
        return frame(0x01, now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
    }

    public static byte[] GET_DATA_INFO(int what, int index) {
        return frame(0x02, what, index >> 8, index);
    }

    public static byte[] GET_DATA(int index) {
        return frame(0x03, index >> 8, index);
    }

    static byte[] frame(int type, int... payload) {
        byte[] frame = new byte[payload.length + 5];
        frame[0] = (byte) START;
        frame[1] = (byte) type;
        frame[2] = (byte) (payload.length >> 8);
        frame[3] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) {
            frame[4 + i] = (byte) payload[i];
        }
        frame[frame.length - 1] = checksum(frame, frame.length - 1);
        return frame;
    }

    /** Low byte of the bytes from the type up to end (exclusive). */
    static byte checksum(byte[] frame, int end) {
        int sum = 0;
        for (int i = 1; i < end; i++) {
            sum += frame[i] & 0xFF;
        }
        return (byte) sum;
    }
}
