// Stand-in for the CMS50D library's decoder (obfuscated package b.a.a, not served): collects the
// bytes read from the oximeter, takes out whole frames (format in a_2) and keeps the data they carry.
package b.a.a;

import java.util.Arrays;

public class d {
    private final b_2 dataSet = new b_2();
    private final c pedometer = new c();
    private byte[] pending = new byte[0];

    /**
     * Adds length bytes of data and handles every whole frame now held. Returns the type of the
     * last one, or 0 when none.
     */
    public int b(byte[] data, int length) {
        byte[] joined = Arrays.copyOf(pending, pending.length + length);
        System.arraycopy(data, 0, joined, pending.length, length);
        pending = joined;
        int result = 0;
        byte[] frame;
        while ((frame = nextFrame()) != null) {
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

    /** The next whole frame with a good checksum, or null; bytes that start none are dropped. */
    private byte[] nextFrame() {
        int start = 0;
        while (true) {
            while (start < pending.length && (pending[start] & 0xFF) != a_2.START) {
                start++;
            }
            if (pending.length - start < 4 || start + 4 + (pending[start + 2] & 0xFF) > pending.length) {
                pending = Arrays.copyOfRange(pending, start, pending.length);
                return null;
            }
            int end = start + 4 + (pending[start + 2] & 0xFF);
            byte[] frame = Arrays.copyOfRange(pending, start, end);
            if (a_2.checksum(frame, frame.length - 1) == frame[frame.length - 1]) {
                pending = Arrays.copyOfRange(pending, end, pending.length);
                return frame;
            }
            start++;
        }
    }
}
