// Stand-in for the PM10 library's parser (com.contec.jar.pm10, not served): collects the bytes read
// from the recorder, takes out whole frames (format in DeviceCommand) and keeps what they carry.
package com.contec.jar.pm10;

import java.util.Arrays;
import java.util.Locale;

public class DevicePackManager {
    public DeviceData mDeviceData = new DeviceData();
    /** Number of records the recorder holds. */
    public int mCount;
    private byte[] pending = new byte[0];

    /**
     * Adds length bytes of data and handles every whole frame now held. Returns the type and
     * payload of the last one, or {0} when none.
     */
    public byte[] arrangeMessage(byte[] data, int length) {
        byte[] joined = Arrays.copyOf(pending, pending.length + length);
        System.arraycopy(data, 0, joined, pending.length, length);
        pending = joined;
        byte[] result = {0};
        byte[] frame;
        while ((frame = nextFrame()) != null) {
            byte[] p = Arrays.copyOfRange(frame, 4, frame.length - 1);
            int type = frame[1] & 0xFF;
            if (type == 0xE0 && p.length >= 2) {
                mCount = word(p, 0);
            } else if (type == 0xE1 && p.length >= 9) {
                mDeviceData = new DeviceData();
                mDeviceData.index = word(p, 0);
                mDeviceData.date = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", 2000 + (p[2] & 0xFF),
                        p[3] & 0xFF, p[4] & 0xFF, p[5] & 0xFF, p[6] & 0xFF, p[7] & 0xFF);
                mDeviceData.heartRate = p[8] & 0xFF;
            } else if (type == 0xFF && p.length >= 2) {
                int[] samples = new int[(p.length - 2) / 2];
                for (int i = 0; i < samples.length; i++) {
                    samples[i] = word(p, 2 + i * 2);
                }
                mDeviceData.waveform = samples;
            }
            result = new byte[p.length + 1];
            result[0] = frame[1];
            System.arraycopy(p, 0, result, 1, p.length);
        }
        return result;
    }

    private static int word(byte[] p, int at) {
        return (p[at] & 0xFF) << 8 | (p[at + 1] & 0xFF);
    }

    /** The next whole frame with a good checksum, or null; bytes that start none are dropped. */
    private byte[] nextFrame() {
        int start = 0;
        while (true) {
            while (start < pending.length && (pending[start] & 0xFF) != DeviceCommand.START) {
                start++;
            }
            if (pending.length - start < 5 || start + 5 + word(pending, start + 2) > pending.length) {
                pending = Arrays.copyOfRange(pending, start, pending.length);
                return null;
            }
            int end = start + 5 + word(pending, start + 2);
            byte[] frame = Arrays.copyOfRange(pending, start, end);
            if (DeviceCommand.checksum(frame, frame.length - 1) == frame[frame.length - 1]) {
                pending = Arrays.copyOfRange(pending, end, pending.length);
                return frame;
            }
            start++;
        }
    }
}
