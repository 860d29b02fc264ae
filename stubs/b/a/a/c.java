// Stand-in for the CMS50D library's pedometer data set (obfuscated package b.a.a, not served): the
// day steps of the oximeter's type-12 frames (format in a_2).
package b.a.a;

import java.util.ArrayList;
import java.util.List;

public class c {
    final List<byte[]> items = new ArrayList<>();

    /** Items of 5 bytes: yy, MM, dd, steps high, steps low. */
    public List<byte[]> f() {
        return items;
    }

    /** Forgets the steps, as the oximeter has deleted its own. */
    public void g() {
        items.clear();
    }
}
