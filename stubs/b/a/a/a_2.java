// Stand-in for the Contec CMS50D pulse oximeter library's commands (obfuscated package b.a.a, not
// served; the class names are those Cms50dProtocolHandler imports). The maker's wire format is not
// known; this one is defined here and parsed by d (the oximeter is not rebuilt):
//   frame = 0xDD, type, n, n payload bytes, checksum (low byte of type + n + payload)
//   app -> oximeter: 0x01 handshake (e), 0x02 time yy MM dd HH mm ss (a), 0x03 pedometer settings
//                    (j), 0x04 send SpO2 data (f), 0x05 SpO2 data received (c), 0x06 send
//                    pedometer data (b), 0x07 send day steps (d), 0x08 steps received (h),
//                    0x09 send minute steps (i)
//   oximeter -> app: the type is the result the handler answers (1 handshake answered, 2 time set,
//                    3 time not set, 4 no new SpO2 data, 5 SpO2 data, 7 SpO2 request failed,
//                    8 pedometer set, 9 not set, 12 day steps, 13 day steps failed, 16 steps
//                    deleted, 18 no minute steps, 19 minute steps failed; the others as the
//                    handler answers them). Type 5 carries items of 2 bytes (SpO2 %, pulse/min),
//                    type 12 items of 5 bytes (yy, MM, dd, steps high, steps low).
package b.a.a;

import com.contec.jar.SerialFrames;

import java.util.Calendar;

public class a_2 {
    static final int START = 0xDD;

    public static byte[] e() {
        return frame(0x01);
    }

    public static byte[] a() {
        Calendar now = Calendar.getInstance();
        return frame(0x02, now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
    }

    /**
     * Pedometer settings: height (cm) and weight (kg) as text, sex, age, daily step target, unit and
     * sensitivity.
     */
    public static byte[] j(String height, String weight, int sex, int age, int target, int unit, int sensitivity) {
        return frame(0x03, Integer.parseInt(height), Integer.parseInt(weight), sex, age, target >> 8, target, unit,
                sensitivity);
    }

    public static byte[] f() {
        return frame(0x04);
    }

    public static byte[] c() {
        return frame(0x05);
    }

    public static byte[] b() {
        return frame(0x06);
    }

    public static byte[] d() {
        return frame(0x07);
    }

    public static byte[] h() {
        return frame(0x08);
    }

    public static byte[] i() {
        return frame(0x09);
    }

    static byte[] frame(int type, int... payload) {
        return SerialFrames.frame(START, type, payload);
    }
}
