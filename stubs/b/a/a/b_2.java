// Stand-in for the CMS50D library's SpO2 data set (obfuscated package b.a.a, not served): the
// items of the oximeter's last type-5 frame (format in a_2).
package b.a.a;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    final List<byte[]> items = new ArrayList<>();

    /** Items of 2 bytes: SpO2 %, pulse/min. */
    public List<byte[]> b() {
        return items;
    }
}
