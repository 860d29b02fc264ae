/*
 * Decodes an information package. parseBody reads up to six single-byte fields after the header
 * and stops early if the data runs out. When three more bytes remain, it reads them as one hex
 * string and parses that into number. The fields are private and surface only through toString,
 * and hasData is true.
 */
package com.welritor.ble.protocol.packet;

/**
 * 信息包报文
 * pt:          0x00
 */
public class InfoPackage extends BasePackage {
    private int version;
    private int clientCode;
    private int clientType;
    private int clientModel;
    private int userCode;
    private int factoryYear;
    private int factoryMonth;
    private int number;

    public InfoPackage(int startCode, int packageLength, int packageType) {
        super(startCode, packageLength, packageType);
    }

    @Override
    public boolean hasData() {
        return true;
    }

    protected void parseBody(byte[] body, int pos) {
        int index = 0;
        int len = body.length;
        // The body starts one byte after pos, the last header byte.
        pos += 1;
        while (true) {
            // Setting pos to len when the data runs out makes the later three-byte check fail, so
            // number stays 0.
            if (pos >= len) {
                pos = len;
                break;
            }
            if (index == 0) {
                version = PackageParser.readByte(body, pos);
            } else if (index == 0) {
                clientCode = PackageParser.readByte(body, pos);
            } else if (index == 1) {
                clientType = PackageParser.readByte(body, pos);
            } else if (index == 2) {
                clientModel = PackageParser.readByte(body, pos);
            } else if (index == 3) {
                userCode = PackageParser.readByte(body, pos);
            } else if (index == 4) {
                factoryYear = PackageParser.readByte(body, pos);
            } else if (index == 5) {
                factoryMonth = PackageParser.readByte(body, pos);
            } else {
                // After six fields the loop exits without advancing pos, leaving pos on the first
                // byte of the three-byte number.
                break;
            }
            index++;
            pos += 1;
        }
        // number needs three bytes starting at pos; e.g. a 0x55 frame (pos 2) needs at least 3 + 6
        // + 3 = 12 bytes.
        if (pos + 3 <= len) {
            number = Integer.parseInt(PackageParser.readHex(body, pos, 3));
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("InfoPackage={");

        builder.append("startCode=").append(startCode).append(",");
        builder.append("packageLength=").append(packageLength).append(",");
        builder.append("packageType=").append(packageType).append(",");

        builder.append("version=").append(version).append(",");
        builder.append("clientCode=").append(clientCode).append(",");
        builder.append("clientType=").append(clientType).append(",");
        builder.append("clientModel=").append(clientModel).append(",");
        builder.append("userCode=").append(userCode).append(",");
        builder.append("factoryYear=").append(factoryYear).append(",");
        builder.append("factoryMonth=").append(factoryMonth).append(",");
        builder.append("number=").append(number);

        builder.append("}");
        return builder.toString();
    }
}
