/*
 * Decodes a blood-pressure result package. parseBody reads five time bytes and rebuilds a
 * timestamp with Calendar, then reads two systolic bytes, the diastolic byte and the pulse byte.
 * PackageParser checks that nine body bytes exist before calling it, so every read stays in
 * bounds.
 */
package com.welritor.ble.protocol.packet;

import java.util.Calendar;

/**
 * 测量结果包（血压）
 * 年，月，日，小时，分钟，SBP[2]，DBP，PR
 */
public class BpResultPackage extends BasePackage {
    /**
     * Epoch milliseconds from Calendar.getTimeInMillis; seconds and milliseconds come from the
     * moment of parsing, because calendar.set leaves them unchanged.
     */
    private long time;//测量时间
    private int systolicLow;//收缩压
    private int systolicHigh;
    private int diastolic;//舒张压
    private int pulse;//脉搏

    public BpResultPackage(int startCode, int packageLength, int packageType) {
        super(startCode, packageLength, packageType);
    }

    @Override
    public boolean hasData() {
        return true;
    }

    public int getDiastolic() {
        return diastolic;
    }

    public int getPulse() {
        return pulse;
    }

    public int getSystolicLow() {
        return systolicLow;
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
        // The device sends only the part of the year below the thousands, so the current year's
        // thousands are added back, e.g. a current year of 3017 and a year byte of 5 give 3005.
        curYear = curYear / 1000 * 1000 + pYear;
        // pMonth - 1 converts the device's 1 to 12 month to Calendar's zero-based month.
        calendar.set(curYear, pMonth - 1, pDay, pHour, pMinute);
        time = calendar.getTimeInMillis();
        pos += 1;
        systolicLow = PackageParser.readByte(body, pos);
        pos += 1;
        systolicHigh = PackageParser.readByte(body, pos);
        pos += 1;
        diastolic = PackageParser.readByte(body, pos);
        pos += 1;
        pulse = PackageParser.readByte(body, pos);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("BPResultPackage={");
        builder.append("startCode=").append(startCode).append(",");
        builder.append("packageLength=").append(packageLength).append(",");
        builder.append("packageType=").append(packageType).append(",");

        builder.append("time=").append(time).append(",");
        builder.append("sysL=").append(systolicLow).append(",");
        builder.append("sysH=").append(systolicHigh).append(",");
        builder.append("dia=").append(diastolic).append(",");
        builder.append("pulse=").append(pulse);

        builder.append("}");
        return builder.toString();
    }
}
