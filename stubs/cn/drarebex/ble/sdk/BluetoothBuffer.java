// Stand-in for the drarebex scale SDK's command buffers (cn.drarebex.ble.sdk, not served): the
// commands BleGrowConnectService fills in and writes to the height-and-weight scale. The maker's
// bytes are not known; this format is defined here (the scale is not rebuilt):
//   9 bytes = 0xFD, command, user id or parameters (bytes 2 to 7, unused ones 0), checksum (low
//   byte of bytes 1 to 7). Commands: 0x50 add user, 0x51 delete user, 0x52 select user, 0x60 set
//   the date (yy, day of year high, low, HH, mm, ss), 0x61 send the recent records, 0x6A send all
//   records. The scale acknowledges each with a frame whose byte 1 is the same command.
package cn.drarebex.ble.sdk;

public class BluetoothBuffer {
    public static byte[] GrowAddUserBuffer = command(0x50);
    public static byte[] GrowDeleUserBuffer = command(0x51);
    public static byte[] GrowSeleUserBuffer = command(0x52);
    public static byte[] GrowSynchronizeDateBuffer = command(0x60);
    public static byte[] GrowDataShallowBuffer = command(0x61);
    public static byte[] GrowDataDeepBuffer = command(0x6A);

    private static byte[] command(int code) {
        return new byte[]{(byte) 0xFD, (byte) code, 0, 0, 0, 0, 0, 0, (byte) code};
    }
}
