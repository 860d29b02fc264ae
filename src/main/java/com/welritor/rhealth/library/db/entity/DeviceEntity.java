/*
 * Holds one paired meter as a DEVICE row. DeviceDao reads and writes it through the setters, while
 * new ones are made with the Builder, which takes the key up front and can stamp userDate with the
 * current time. Each of the three useXBLE checks turns the group number into a yes or no for one
 * SDK. A group of 0, or any value other than 1 to 3, makes all three false.
 */
package com.welritor.rhealth.library.db.entity;

/**
 * A meter paired for one measurement key (MEASURE_BP, MEASURE_GLU...). The group names the
 * Bluetooth SDK that talks to it (1 Bioland, 2 Contec, 3 Drarebex, 0 unsupported), the type the
 * model (group × 100 plus an index), and userDate when it was last chosen, in milliseconds.
 */
public class DeviceEntity {

    /**
     * Null until DeviceDao inserts the row and writes back SQLite's row id.
     */
    private Long id;
    private String key;
    private String name;
    private String deviceName;
    private String deviceAddress;
    /**
     * Defaults to 0 when never set, which none of the useXBLE checks matches.
     */
    private int group;
    private int type;
    private Long userDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Long getUserDate() {
        return userDate;
    }

    public void setUserDate(Long userDate) {
        this.userDate = userDate;
    }

    public boolean useBiolandBLE() {
        return group == 1;
    }

    public boolean useContecBLE() {
        return group == 2;
    }

    public boolean useDrarebexBLE() {
        return group == 3;
    }

    public static class Builder {
        /**
         * Each builder fills one entity and build returns that same object, so later calls on the
         * builder change an entity already handed out.
         */
        private final DeviceEntity entity = new DeviceEntity();

        public Builder(String key) {
            entity.key = key;
        }

        public DeviceEntity build() {
            return entity;
        }

        public Builder withName(String name) {
            entity.name = name;
            return this;
        }

        public Builder withDeviceName(String deviceName) {
            entity.deviceName = deviceName;
            return this;
        }

        public Builder withDeviceAddress(String deviceAddress) {
            entity.deviceAddress = deviceAddress;
            return this;
        }

        public Builder withGroup(int group) {
            entity.group = group;
            return this;
        }

        public Builder withType(int type) {
            entity.type = type;
            return this;
        }

        /**
         * Stamps the entity as chosen now.
         */
        public Builder withUserDate() {
            entity.userDate = System.currentTimeMillis();
            return this;
        }
    }
}
