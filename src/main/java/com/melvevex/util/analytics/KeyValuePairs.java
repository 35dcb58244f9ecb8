/*
 * Builds event attributes from an argument list in which keys and values alternate, and keeps them
 * in the order given.
 */
package com.melvevex.util.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Attributes of an analytics event, given as alternating keys and values.
 */
public class KeyValuePairs {

    private final Map<String, String> pairs = new LinkedHashMap<String, String>();

    public KeyValuePairs(Object... alternatingKeysAndValues) {
        // An odd count throws, for example ("a", 1, "b").
        if (alternatingKeysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("keys and values must come in pairs");
        }
        for (int i = 0; i < alternatingKeysAndValues.length; i += 2) {
            // String.valueOf turns a null into "null". A repeated key keeps its first position but
            // takes its later value.
            pairs.put(String.valueOf(alternatingKeysAndValues[i]), String.valueOf(alternatingKeysAndValues[i + 1]));
        }
    }

    public Map<String, String> asMap() {
        // Returns the map held by this object, not a copy.
        return pairs;
    }

    @Override
    public String toString() {
        return pairs.toString();
    }
}
