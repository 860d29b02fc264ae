/*
 * Lazily builds one shared table of eight drawable resource ids and hands them out by index; an
 * out-of-range index yields 0 instead of throwing.
 */
package com.welritor.rhealth.avatar;

import com.welritor.rhealth.xszk.R;

public class AvatarResources {

    private static volatile AvatarResources instance;
    private final int[] avatars;

    private AvatarResources() {
        this.avatars = new int[]{
                R.drawable.avatar_man1,
                R.drawable.avatar_man2,
                R.drawable.avatar_man3,
                R.drawable.avatar_woman1,
                R.drawable.avatar_woman2,
                R.drawable.avatar_woman3,
                R.drawable.avatar_child1,
                R.drawable.avatar_child2
        };
    }

    public static AvatarResources getInstance() {
        // Double-checked locking: the volatile field publishes the finished table to other
        // threads, and the local copy saves a second volatile read on the fast path.
        AvatarResources inst = instance;
        if (inst == null) {
            synchronized (AvatarResources.class) {
                inst = instance;
                if (inst == null) {
                    inst = new AvatarResources();
                    instance = inst;
                }
            }
        }
        return inst;
    }


    public int getAvatar(int index) {
        if (index < 0 || index >= avatars.length) {
            return 0;
        } else {
            return avatars[index];
        }
    }

    /**
     * Returns the array itself, so writes to it change later getAvatar results.
     */
    public int[] getAvatars() {
        return avatars;
    }
}
