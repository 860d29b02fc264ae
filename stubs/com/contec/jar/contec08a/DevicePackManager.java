// Stand-in for the Contec 08A library's parser (com.contec.jar.contec08a, not served): collects the
// bytes read from the meter, takes out whole frames (format in DeviceCommand) and tells the caller
// which frame came.
package com.contec.jar.contec08a;

import com.contec.jar.SerialFrames;

import java.util.Arrays;

public class DevicePackManager {
    /** The user flag of the meter's last 'H' frame. */
    public int Flag_User;
    public DeviceData mDeviceData = new DeviceData();
    private final SerialFrames frames = new SerialFrames(DeviceCommand.START);

    /**
     * Adds length bytes of data and handles every whole frame now held. Returns the command of the
     * last one that needs an answer: 'H', '0', '@', or 'F' once the last record (or "none") came;
     * 0 when none did. Records are taken only in state 1 or 7, after they were asked for.
     */
    public byte arrangeMessage(byte[] data, int length, int state) {
        frames.add(data, length);
        byte result = 0;
        byte[] frame;
        while ((frame = frames.next()) != null) {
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
}
