/*
 * Decodes a measurement-status package. After the header, parseBody walks the remaining bytes one
 * at a time and stores them by position into flag, error and pressure fields, which only toString
 * exposes. hasData reports false, so this package counts as carrying no result data.
 */
package com.welritor.ble.protocol.packet;

/**
 * 测量状态包
 */
public class BpProcessPackage extends BasePackage {
    private int heartRateFlag;
    private int batteryFlag;
    private int errorCode;
    private int bpLow;
    private int bpHigh;

    public BpProcessPackage(int startCode, int packageLength, int packageType) {
        super(startCode, packageLength, packageType);
    }

    @Override
    public boolean hasData() {
        return false;
    }

    /**
     * pos is the last header byte, so reading starts at pos + 1 and runs to the end of the array;
     * bytes beyond those mapped to fields are skipped without being stored.
     */
    protected void parseBody(byte[] body, int pos) {
        int index = 0;
        int len = body.length;
        pos += 1;
        while (pos < len) {
            if (index == 0) {
                heartRateFlag = PackageParser.readByte(body, pos);
            } else if (index == 0) {
                batteryFlag = PackageParser.readByte(body, pos);
            } else if (index == 1) {
                errorCode = PackageParser.readByte(body, pos);
            } else if (index == 2) {
                bpLow = PackageParser.readByte(body, pos);
            } else if (index == 3) {
                bpHigh = PackageParser.readByte(body, pos);
            }
            // index counts the body bytes seen so far and selects the field for the next byte.
            index++;
            pos += 1;
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("BPProcessPackage={");
        builder.append("startCode=").append(startCode).append(",");
        builder.append("packageLength=").append(packageLength).append(",");
        builder.append("packageType=").append(packageType).append(",");

        builder.append("heartRateFlag=").append(heartRateFlag).append(",");
        builder.append("batteryFlag=").append(batteryFlag).append(",");
        builder.append("errorCode=").append(errorCode).append(",");
        builder.append("BPLow=").append(bpLow).append(",");
        builder.append("BPHeight=").append(bpHigh);

        builder.append("}");
        return builder.toString();
    }

}
