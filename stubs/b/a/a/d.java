// Stand-in for the CMS50D library's decoder (obfuscated package b.a.a, not served): collects the
// bytes read from the oximeter, takes out whole frames (format in a_2) and keeps the data they carry.
package b.a.a;

import com.contec.jar.SerialFrames;

import java.util.Arrays;

public class d {
    private final b_2 dataSet = new b_2();
    private final c pedometer = new c();
    private final SerialFrames frames = new SerialFrames(a_2.START);

    /**
     * Adds length bytes of data and handles every whole frame now held. Returns the type of the
     * last one, or 0 when none.
     */
    public int b(byte[] data, int length) {
        frames.add(data, length);
        int result = 0;
        byte[] frame;
        while ((frame = frames.next()) != null) {
            result = frame[1] & 0xFF;
            if (result == 5) {
                dataSet.items.clear();
                addItems(dataSet.items, frame, 2);
            } else if (result == 12) {
                addItems(pedometer.items, frame, 5);
            }
        }
        return result;
    }

    public b_2 d() {
        return dataSet;
    }

    public c f() {
        return pedometer;
    }

    private static void addItems(java.util.List<byte[]> items, byte[] frame, int size) {
        for (int at = 3; at + size <= frame.length - 1; at += size) {
            items.add(Arrays.copyOfRange(frame, at, at + size));
        }
    }
}
