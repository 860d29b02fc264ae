/*
 * Decodes a blood-glucose result package, which PackageParser uses when the protocol version is 2.
 * Five time bytes become a Calendar timestamp, followed by a meal-state byte and two glucose
 * bytes. PackageParser checks that eight body bytes exist before calling parseBody.
 */
package com.welritor.ble.protocol.packet;

import java.util.Calendar;

/**
 * 测量结果包（血糖）
 * 年，月，日，小时，分钟，DATA_TYPE[1]，GLU[2]
 */
public class GluResultPackage extends BasePackage {
    /**
     * Epoch milliseconds; seconds and milliseconds come from the moment of parsing, since
     * calendar.set does not touch them.
     */
    private long time;//测量时间
    private int dataType;//餐状态
    private int glucoseLow;//血糖
    private int glucoseHigh;

    public GluResultPackage(int startCode, int packageLength, int packageType) {
        super(startCode, packageLength, packageType);
    }

    @Override
    public boolean hasData() {
        return true;
    }

    public int getGlucoseLow() {
        return glucoseLow;
    }

    protected void parseBody(byte[] body, int pos) {
        pos += 1;
        int pYear = PackageParser.readByte(body, pos);
        pos += 1;
        int pMonth = PackageParser.readByte(body, pos);
        pos += 1;
        int pDay = PackageParser.readByte(body, pos);
        pos += 1;
        int pHour = PackageParser.readByte(body, pos);
        pos += 1;
        int pMinute = PackageParser.readByte(body, pos);
        Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);
        // Adds the current year's thousands to the device's shortened year, as BpResultPackage
        // does.
        curYear = curYear / 1000 * 1000 + pYear;
        // The month byte is 1 to 12 on the wire, while Calendar expects 0 to 11.
        calendar.set(curYear, pMonth - 1, pDay, pHour, pMinute);
        time = calendar.getTimeInMillis();
        pos += 1;
        dataType = PackageParser.readByte(body, pos);
        pos += 1;
        // The two GLU bytes are kept separately with glucoseLow first, and only glucoseLow has a
        // getter.
        glucoseLow = PackageParser.readByte(body, pos);
        pos += 1;
        glucoseHigh = PackageParser.readByte(body, pos);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("GLUResultPackage={");
        builder.append("startCode=").append(startCode).append(",");
        builder.append("packageLength=").append(packageLength).append(",");
        builder.append("packageType=").append(packageType).append(",");

        builder.append("time=").append(time).append(",");
        builder.append("dataType=").append(dataType).append(",");
        builder.append("gluL=").append(glucoseLow).append(",");
        builder.append("gluH=").append(glucoseHigh);

        builder.append("}");
        return builder.toString();

    }
}
