/*
 * Pairs a device name with an int image value, filled through the two-argument constructor or the
 * setters; the empty constructor leaves the name null and the image 0.
 */
package com.welritor.rhealth.db.entities;

public class Device_Entity {
    private String deviceName;
    private int imgRes;

    public Device_Entity(){

    }

    public Device_Entity(String deviceName,int imgRes) {
        this.deviceName = deviceName;
        this.imgRes = imgRes;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getImgRes() {
        return imgRes;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setImgRes(int imgRes) {
        this.imgRes = imgRes;
    }


}
