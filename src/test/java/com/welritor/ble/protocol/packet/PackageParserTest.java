/*
 * Parses hand-built byte arrays with PackageParser versions 1 and 2, then checks the package
 * class, type and hasData for results, cut frames, info packets, acknowledgements, progress and
 * status.
 */
package com.welritor.ble.protocol.packet;

import static com.welritor.ble.GattPeer.bytes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The Bioland packets: what the header selects and which packets the screens answer. */
public class PackageParserTest {

    @Test
    public void versionTwoReadsAGlucoseResultWhereOneReadsBloodPressure() {
        // 2024-03-15 07:45, before a meal, glucose 6 mmol/L
        byte[] frame = bytes(0x55, 0x0B, 0x03, 24, 3, 15, 7, 45, 1, 6, 0, 0);
        GluResultPackage glucose = (GluResultPackage) new PackageParser(2).parse(frame);
        assertEquals(6, glucose.getGlucoseLow());
        assertTrue(glucose.hasData());
        assertTrue(new PackageParser(1).parse(frame) instanceof BpResultPackage);
    }

    @Test
    public void cutResultsAndUnknownTypesGiveNothing() {
        // The first two frames are shorter than full result frames, the third carries a type the
        // parser does not map, and the last is empty.
        assertNull(new PackageParser(1).parse(bytes(0x55, 0x0B, 0x03, 24, 3, 15, 10, 30, 135, 0, 85)));
        assertNull(new PackageParser(2).parse(bytes(0x55, 0x0B, 0x03, 24, 3, 15, 7, 45, 1, 6)));
        assertNull(new PackageParser(1).parse(bytes(0x55, 0x03, 0x05)));
        assertNull(new PackageParser(1).parse(new byte[0]));
    }

    @Test
    public void infoAndAcksAreAnsweredProgressAndStatusAreNot() {
        PackageParser parser = new PackageParser(1);
        assertTrue(parser.parse(bytes(0x55, 0x0C, 0x00, 1, 2, 3, 4, 17, 6, 0x12, 0x34, 0x56)).hasData());
        assertTrue(parser.parse(bytes(0x55, 0x03, 0x01)).hasData());
        BasePackage progress = parser.parse(bytes(0x55, 0x07, 0x02, 0, 0, 80, 120));
        assertEquals(2, progress.packageType);
        assertFalse(progress.hasData());
        // A single byte 0x3D without the 0x55 header parses as status type 4.
        BasePackage status = parser.parse(bytes(0x3D));
        assertEquals(4, status.packageType);
        assertFalse(status.hasData());
    }
}
