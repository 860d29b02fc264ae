/*
 * Package without a body: parseBody reads nothing and hasData is false; AckPackage and
 * StatusPackage build on it.
 */
package com.welritor.ble.protocol.packet;

public class EmptyPackage extends BasePackage {
    public EmptyPackage(int startCode, int packageLength, int packageType) {
        super(startCode, packageLength, packageType);
    }

    @Override
    public boolean hasData() {
        return false;
    }

    //这里其实是空的
    protected void parseBody(byte[] body, int pos) {

    }
}
