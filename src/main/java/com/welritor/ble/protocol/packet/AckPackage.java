/*
 * Greeting acknowledgement with an empty body; parseBody inherited from EmptyPackage does nothing,
 * yet hasData reports true.
 */
package com.welritor.ble.protocol.packet;

/**
 * 问候包应答
 * pt:        0x01
 * packagebody:空
 */

public class AckPackage extends EmptyPackage {
    public AckPackage(int startCode, int packageLength, int packageType) {
        super(startCode, packageLength, packageType);
    }

    @Override
    public boolean hasData() {
        return true;
    }
}
