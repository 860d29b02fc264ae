package com.welritor.rhealth.device;

/**
 * A kind of device offered for binding: its name, a line about it and its icon.
 */
public class DeviceInfo {

    private final String name;
    private final String description;
    private final int iconRes;

    public DeviceInfo(String name, String description, int iconRes) {
        this.name = name;
        this.description = description;
        this.iconRes = iconRes;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getIconRes() {
        return iconRes;
    }
}
