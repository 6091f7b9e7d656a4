package com.renvanix.rakuraku.loader.data;

/**
 * Holds one entry of a tsunami section's point list. Both fields are kept as given.
 */
public class TsunamiPointData {
    private final String title;
    private final String body;

    public TsunamiPointData(String title, String body) {
        this.title = title;
        this.body = body;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
