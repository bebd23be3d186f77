package com.baidu;

import java.net.URI;

/**
 * One media segment of a playlist: its uri and its duration in whole seconds.
 */
public class M3u8Element {
    private final URI uri;
    /**
     * Rounded from the #EXTINF value by M3u8Playlist.parse, so 9.6 seconds is stored as 10.
     */
    private final long duration;

    M3u8Element(URI uri, long duration) {
        this.uri = uri;
        this.duration = duration;
    }

    public URI getURI() {
        return uri;
    }

    public long getDuration() {
        return duration;
    }
}
