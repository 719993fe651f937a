/*
 * UUID.toString gives lowercase hex digits in groups of 8-4-4-4-12, joined by hyphens.
 */
package com.misara.cbb.common.util;

import java.util.UUID;

/**
 * Unique ids.
 */
public final class UUIDUtils {
    private UUIDUtils() {
    }

    /**
     * A random (version 4) UUID in its 36-character text form.
     */
    public static String createUuid() {
        return UUID.randomUUID().toString();
    }
}
