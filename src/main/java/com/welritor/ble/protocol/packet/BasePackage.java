package com.welritor.ble.protocol.packet;

/**
 * One packet from a Bioland meter: the header fields that PackageParser reads, and a body that
 * each subclass parses from the bytes after the header.
 */
public abstract class BasePackage {
    public final int startCode;
    public final int packageLength;
    public final int packageType;

    public BasePackage(int startCode, int packageLength, int packageType) {
        this.startCode = startCode;
        this.packageLength = packageLength;
        this.packageType = packageType;
    }

    /**
     * True for packets the meter expects to be answered (info, ack and result packets).
     */
    public abstract boolean hasData();

    /**
     * pos is the index of the header's last byte; the body starts at pos + 1.
     */
    protected abstract void parseBody(byte[] body, int pos);
}
