// Stand-in for Bugly's BetaFragmentRegistry (not served by any registry): fragments waiting for a
// BetaActivity, by the id passed to it in the "frag" extra.
package com.tencent.bugly.beta.ui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class BetaFragmentRegistry {

    public static final Map<Integer, BetaFragment> fragments = new ConcurrentHashMap<>();

    private static final AtomicInteger nextId = new AtomicInteger();

    private BetaFragmentRegistry() {
    }

    /** @return the id under which BetaActivity finds the fragment */
    public static int register(BetaFragment fragment) {
        int id = nextId.incrementAndGet();
        fragments.put(id, fragment);
        return id;
    }
}
