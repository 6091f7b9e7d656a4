/*
 * Maps incoming URIs to known link types by prefix matching.
 */
package com.renvanix.rakuraku.common;

public enum RakurakuSchema {
    AU_AUTH_RESULT("auth/result"),
    ;

    private static final String PREFIX = "rakuraku://app.example/";
    private final String mPrefix;

    RakurakuSchema(String type) {
        mPrefix = PREFIX + type;
    }

    /**
     * A URI that starts with PREFIX followed by "auth/result", with anything after, yields
     * AU_AUTH_RESULT; null or no match yields null.
     */
    public static RakurakuSchema of(String uri) {
        if (uri == null) {
            return null;
        }
        for (RakurakuSchema schema : values()) {
            if (uri.startsWith(schema.mPrefix)) {
                return schema;
            }
        }
        return null;
    }
}
