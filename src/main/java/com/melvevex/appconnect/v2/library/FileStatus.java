package com.melvevex.appconnect.v2.library;

/**
 * State of a library file; anything but ACTIVE and FAILED is still pending.
 */
public enum FileStatus {
    ACTIVE, PROCESSING, UPLOADED, VIRUS_FOUND, FAILED, DELETED;

    /**
     * The inverse of toString(); null or an unknown text gives null.
     */
    public static FileStatus create(String value) {
        if (value == null) {
            return null;
        }
        for (FileStatus v : values()) {
            // Case-sensitive: only an exact constant name such as "VIRUS_FOUND" matches, and
            // "active" gives null.
            if (v.toString().equals(value)) {
                return v;
            }
        }
        return null;
    }
}
