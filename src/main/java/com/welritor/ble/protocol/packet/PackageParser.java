/*
 * Turns one notification payload into a BasePackage subclass. parse reads the start code to find
 * the header size and package type, then builds the matching package and has it decode its own
 * body from the byte after the header. The version given at construction only changes how type-3
 * result packages are read. Empty data, too-short headers, too-short result bodies and unknown
 * types yield null.
 */
package com.welritor.ble.protocol.packet;

import com.welritor.ble.HexUtil;

public class PackageParser {

    private final int version;

    public PackageParser(int version) {
        this.version = version;
    }

    /**
     * Copies length bytes from start and returns them as hex text via HexUtil; if start + length
     * runs past the array, ArrayIndexOutOfBoundsException is thrown.
     */
    public static String readHex(byte[] data, int start, int length) {
        byte[] result = new byte[length];
        for (int i = 0; i < length; i += 1) {
            result[i] = data[start + i];
        }
        return HexUtil.bytesToHex(result);
    }

    /**
     * Reads one byte by converting it to hex text and parsing that in base 16.
     */
    public static int readByte(byte[] data, int pos) {
        String hex = readHex(data, pos, 1);
        return Integer.parseInt(hex, 16);
    }

    public BasePackage parse(byte[] data) {
        if (data == null || data.length < 1) {
            return null;
        }
        int packageLength = 0;
        // Start code 0x55 has a three-byte header (start, length, type) and 0x19 a two-byte one
        // (start, type); 0x3D means a status package and any other first byte a process package,
        // both using only the start byte as header.
        int startCode = readByte(data, 0);
        int packageType;
        // pos: 包头最后一个字节的位置，包体从 pos + 1 开始
        int pos;
        if (startCode == 0x55) {
            if (data.length < 3) {
                return null;
            }
            packageLength = readByte(data, 1);
            packageType = readByte(data, 2);
            pos = 2;
        } else if (startCode == 0x19) {
            if (data.length < 2) {
                return null;
            }
            packageType = readByte(data, 1);
            pos = 1;
        } else if (startCode == 0x3D) {
            pos = 0;
            packageType = 4;
        } else {
            pos = 0;
            packageType = 2;
        }
        if (packageType == 0) {
            InfoPackage infoPackage = new InfoPackage(startCode, packageLength, packageType);
            infoPackage.parseBody(data, pos);
            return infoPackage;
        } else if (packageType == 1) {
            EmptyPackage ackPackage = new AckPackage(startCode, packageLength, packageType);
            ackPackage.parseBody(data, pos);
            return ackPackage;
        } else if (packageType == 2) {
            BpProcessPackage processPackage = new BpProcessPackage(startCode, packageLength, packageType);
            processPackage.parseBody(data, pos);
            return processPackage;
        } else if (packageType == 3) {
            // The length checks below require every body byte: with a 0x55 header (pos 2) a
            // glucose frame needs at least 11 bytes and a blood-pressure frame 12.
            if (version == 2) {
                // 包体: 年，月，日，小时，分钟，DATA_TYPE[1]，GLU[2]
                if (data.length < pos + 1 + 8) {
                    return null;
                }
                GluResultPackage resultPackage = new GluResultPackage(startCode, packageLength, packageType);
                resultPackage.parseBody(data, pos);
                return resultPackage;
            } else {
                // 包体: 年，月，日，小时，分钟，SBP[2]，DBP，PR
                if (data.length < pos + 1 + 9) {
                    return null;
                }
                BpResultPackage resultPackage = new BpResultPackage(startCode, packageLength, packageType);
                resultPackage.parseBody(data, pos);
                return resultPackage;
            }
        } else if (packageType == 4) {
            EmptyPackage statusPackage = new StatusPackage(startCode, packageLength, packageType);
            statusPackage.parseBody(data, pos);
            return statusPackage;
        }
        // Types other than 0 to 4, such as a 0x55 frame with type 5, produce no package.
        return null;
    }
}
