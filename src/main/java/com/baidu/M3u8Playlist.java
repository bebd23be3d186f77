package com.baidu;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * The media segments of an m3u8 playlist, in file order.
 */
public class M3u8Playlist {
    /**
     * Holds M3u8Element objects, filled only by parse; getElements returns this list itself, not a
     * copy.
     */
    private final List elements = new ArrayList();

    public List getElements() {
        return elements;
    }

    /**
     * The stream must start with #EXTM3U. Each #EXTINF:duration line is paired with the next
     * uri line; other tags and blank lines are skipped. The stream is closed.
     */
    public static M3u8Playlist parse(InputStream in) throws M3u8ParseException {
        M3u8Playlist playlist = new M3u8Playlist();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        try {
            String line = reader.readLine();
            // Spaces before #EXTM3U are allowed; an empty stream is rejected.
            if (line == null || !line.trim().startsWith("#EXTM3U")) {
                throw new M3u8ParseException("no #EXTM3U header");
            }
            // The duration of the last #EXTINF not yet paired with a uri; null when there is none.
            Long duration = null;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#EXTINF:")) {
                    String value = line.substring("#EXTINF:".length());
                    int comma = value.indexOf(',');
                    // Text after the comma is the title and is ignored: "#EXTINF:9.6,Intro" gives
                    // 10. A second #EXTINF before a uri replaces the first.
                    duration = Math.round(Double.parseDouble(comma < 0 ? value : value.substring(0, comma)));
                } else if (line.length() > 0 && !line.startsWith("#")) {
                    if (duration == null) {
                        throw new M3u8ParseException("uri without #EXTINF: " + line);
                    }
                    // Relative uris stay relative; they are not resolved against the playlist's
                    // address.
                    playlist.elements.add(new M3u8Element(new URI(line), duration));
                    duration = null;
                }
            }
            return playlist;
        } catch (IOException | NumberFormatException | URISyntaxException e) {
            // A bad number or uri fails the whole parse; no partial list is returned.
            throw new M3u8ParseException(e.toString());
        } finally {
            try {
                // Closing the reader also closes the stream that was passed in.
                reader.close();
            } catch (IOException e) {
                // nothing was lost: the playlist is already read
            }
        }
    }
}
