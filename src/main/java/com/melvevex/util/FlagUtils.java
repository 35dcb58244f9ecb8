package com.melvevex.util;

/**
 * Provides utility methods for handling bit flagging
 */
public final class FlagUtils {

    /**
     * Checks to see if a set of flags has the given flag set
     */
    public static boolean hasFlags(int flags, int flag) {
        // True only when every bit of flag is set; a zero flag always gives true.
        return (flags & flag) == flag;
    }

    /**
     * Adds a flag to a set of flags
     */
    public static int addFlags(int flags, int flag) {
        return flags | flag;
    }

    /**
     * Removes a flag from a set of flags
     */
    public static int removeFlags(int flags, int flag) {
        return flags & ~flag;
    }
    
}
