// Stand-in for the Contec 08A library's parser (com.contec.jar.contec08a, not served): collects the
// bytes read from the meter, takes out whole frames (format in DeviceCommand) and tells the caller
// which frame came.
package com.contec.jar.contec08a;

import java.util.Arrays;

public class DevicePackManager {
    /** The user flag of the meter's last 'H' frame. */
    public int Flag_User;
    public DeviceData mDeviceData = new DeviceData();
    private byte[] pending = new byte[0];

    /**
     * Adds length bytes of data and handles every whole frame now held. Returns the command of the
     * last one that needs an answer: 'H', '0', '@', or 'F' once the last record (or "none") came;
     * 0 when none did. Records are taken only in state 1 or 7, after they were asked for.
     */
    public byte arrangeMessage(byte[] data, int length, int state) {
        byte[] joined = Arrays.copyOf(pending, pending.length + length);
        System.arraycopy(data, 0, joined, pending.length, length);
        pending = joined;
        byte result = 0;
        byte[] frame;
        while ((frame = nextFrame()) != null) {
            byte model = handle(frame[1], Arrays.copyOfRange(frame, 3, frame.length - 1), state);
            if (model != 0) {
                result = model;
            }
        }
        return result;
    }

    private byte handle(byte command, byte[] payload, int state) {
        switch (command) {
            case 'H':
                if (payload.length > 0) {
                    Flag_User = payload[0] & 0xFF;
                }
                return command;
            case '0':
            case '@':
                return command;
            case 'F':
                if ((state != 1 && state != 7) || payload.length < 1) {
                    return 0;
                }
                int total = payload[0] & 0xFF;
                if (total == 0) {
                    mDeviceData.mData_blood.clear();
                    return 'F';
                }
                if (payload.length < 13) {
                    return 0;
                }
                int index = payload[1] & 0xFF;
                if (index == 1) {
                    mDeviceData.mData_blood.clear();
                }
                mDeviceData.mData_blood.add(Arrays.copyOfRange(payload, 2, 13));
                return index == total ? (byte) 'F' : 0;
            default:
                return 0;
        }
    }

    /** The next whole frame with a good checksum, or null; bytes that start none are dropped. */
    private byte[] nextFrame() {
        int start = 0;
        while (true) {
            while (start < pending.length && (pending[start] & 0xFF) != DeviceCommand.START) {
                start++;
            }
            if (pending.length - start < 4 || start + 4 + (pending[start + 2] & 0xFF) > pending.length) {
                pending = Arrays.copyOfRange(pending, start, pending.length);
                return null;
            }
            int end = start + 4 + (pending[start + 2] & 0xFF);
            byte[] frame = Arrays.copyOfRange(pending, start, end);
            if (DeviceCommand.checksum(frame, frame.length - 1) == frame[frame.length - 1]) {
                pending = Arrays.copyOfRange(pending, end, pending.length);
                return frame;
            }
            start++;
        }
    }
}
