package com.welritor.ble.protocol.packet;

/**
 * 状态包通知（起始字符：0x3D）
 * 起始字符: 0x3D
 * pl: 无
 * pt:无
 * packagebody:无
 */

public class StatusPackage extends EmptyPackage {
    /**
     * The parser builds this for every frame starting with 0x3D.
     */
    public StatusPackage(int startCode, int packageLength, int packageType) {
        super(startCode, packageLength, packageType);
    }
}
