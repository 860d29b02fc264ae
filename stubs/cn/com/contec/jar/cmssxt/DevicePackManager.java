// Stand-in for the CMSSXT library's parser (cn.com.contec.jar.cmssxt, not served): collects the
// bytes read from the glucose meter, takes out whole frames (format in DeviceCommand) and tells the
// caller what came.
package cn.com.contec.jar.cmssxt;

import com.contec.jar.SerialFrames;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class DevicePackManager {
    /** The records of the current download; complete when arrangeMessage returns 1. */
    public ArrayList<CmssxtDataJar> m_DeviceDatas = new ArrayList<>();
    private final SerialFrames frames = new SerialFrames(DeviceCommand.START);

    /**
     * Adds length bytes of data and handles every whole frame now held. Returns the result of the
     * last one that has one: 1 all records came, 2 a record was missed (the download is dropped),
     * 3 the meter has records, 4 setting the time failed, 7 the meter has none, 8 set the time,
     * 9 set the time with seconds; 0 when none.
     */
    public int arrangeMessage(byte[] data, int length) {
        frames.add(data, length);
        int result = 0;
        byte[] frame;
        while ((frame = frames.next()) != null) {
            int type = handle(frame[1] & 0xFF, Arrays.copyOfRange(frame, 3, frame.length - 1));
            if (type != 0) {
                result = type;
            }
        }
        return result;
    }

    private int handle(int command, byte[] p) {
        switch (command) {
            case 0x81:
                return p.length > 0 && (p[p.length - 1] & 0xFF) >= 2 ? 9 : 8;
            case 0x82:
                return p.length > 0 && p[0] == 0 ? 0 : 4;
            case 0x83:
                return p.length >= 2 && word(p, 0) > 0 ? 3 : 7;
            case 0x84:
                if (p.length < 11) {
                    return 2;
                }
                int total = word(p, 0);
                int index = word(p, 2);
                if (index == 1) {
                    m_DeviceDatas.clear();
                }
                if (index != m_DeviceDatas.size() + 1) {
                    m_DeviceDatas.clear();
                    return 2;
                }
                CmssxtDataJar record = new CmssxtDataJar();
                // The text leaves the year byte out, as GluMeasureActivity reads it ("MM-dd HH:mm").
                record.m_saveDate = String.format(Locale.US, "%02d-%02d %02d:%02d",
                        p[5] & 0xFF, p[6] & 0xFF, p[7] & 0xFF, p[8] & 0xFF);
                record.m_data = word(p, 9) / 10.0;
                m_DeviceDatas.add(record);
                return index == total ? 1 : 0;
            default:
                return 0;
        }
    }

    private static int word(byte[] p, int at) {
        return (p[at] & 0xFF) << 8 | (p[at + 1] & 0xFF);
    }
}
