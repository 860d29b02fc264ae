/*
 * Returns a new random UUID in its standard 36-character hyphenated text form.
 */
package com.welritor.rhealth.library.util2;

import java.util.UUID;

public class UuidGenerator {
    public static String randomUuid() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }
}
