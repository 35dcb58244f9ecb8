package com.melvevex.appconnect.v2.library;

/**
 * Where a library file came from; toString() is the wire value.
 */
public enum FileSource {
    ALL, MY_COMPUTER, STOCK_IMAGE, FACEBOOK, INSTAGRAM, SHUTTERSTOCK, MOBILE;

    /**
     * The inverse of toString(); null or an unknown text gives null.
     */
    public static FileSource create(String value) {
        if (value == null) {
            return null;
        }
        for (FileSource v : values()) {
            // toString is not overridden, so it is the constant name and matching is exact and
            // case-sensitive: "mobile" gives null.
            if (v.toString().equals(value)) {
                return v;
            }
        }
        return null;
    }
}
