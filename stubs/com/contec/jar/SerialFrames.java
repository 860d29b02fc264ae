// Part of the stand-ins for the Contec device libraries (contec08a, cmssxt and the CMS50D classes
// in b.a.a; not served): the frame all three define, and taking whole frames out of the bytes a
// meter sends. frame = start byte, type, n, n payload bytes, checksum (the low byte of the sum of
// type, n and payload).
package com.contec.jar;

import java.util.Arrays;

public final class SerialFrames {

    private final int start;
    private byte[] pending = new byte[0];

    public SerialFrames(int start) {
        this.start = start;
    }

    public static byte[] frame(int start, int type, int... payload) {
        byte[] frame = new byte[payload.length + 4];
        frame[0] = (byte) start;
        frame[1] = (byte) type;
        frame[2] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) {
            frame[3 + i] = (byte) payload[i];
        }
        frame[frame.length - 1] = checksum(frame, frame.length - 1);
        return frame;
    }

    /** Low byte of the bytes from the type up to end (exclusive). */
    private static byte checksum(byte[] frame, int end) {
        int sum = 0;
        for (int i = 1; i < end; i++) {
            sum += frame[i] & 0xFF;
        }
        return (byte) sum;
    }

    /** Adds length bytes of data to those held. */
    public void add(byte[] data, int length) {
        byte[] joined = Arrays.copyOf(pending, pending.length + length);
        System.arraycopy(data, 0, joined, pending.length, length);
        pending = joined;
    }

    /** The next whole frame with a good checksum, or null; bytes that start none are dropped. */
    public byte[] next() {
        int from = 0;
        while (true) {
            while (from < pending.length && (pending[from] & 0xFF) != start) {
                from++;
            }
            if (pending.length - from < 4 || from + 4 + (pending[from + 2] & 0xFF) > pending.length) {
                pending = Arrays.copyOfRange(pending, from, pending.length);
                return null;
            }
            int end = from + 4 + (pending[from + 2] & 0xFF);
            byte[] frame = Arrays.copyOfRange(pending, from, end);
            if (checksum(frame, frame.length - 1) == frame[frame.length - 1]) {
                pending = Arrays.copyOfRange(pending, end, pending.length);
                return frame;
            }
            from++;
        }
    }
}
