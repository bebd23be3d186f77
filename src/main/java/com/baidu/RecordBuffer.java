package com.baidu;

/**
 * Records how the keyboard is used while pref flag 1813 is on: the fields an input session starts
 * in, the editor keys sent (Enter, Tab, Delete) and the length of committed text. Entries go to an
 * ActionLogger of its own, which writes them out when save is called.
 */
public final class RecordBuffer {
    private static final String FILE_NAME = "record.buf";
    /**
     * Type bytes written ahead of each entry; a reader of record.buf depends on these values.
     */
    private static final byte EVENT = 1;
    private static final byte KEY = 2;
    private static final byte TEXT = 3;
    private static final byte SESSION = 4;

    private final ActionLogger log = new ActionLogger(FILE_NAME);
    private long startTime;

    /** Called when an input session starts; a buffer already half full is written out first. */
    public final void start() {
        log.start();
        startTime = System.currentTimeMillis();
    }

    /** type 1 is a field opened in an app, with the app's use count and the field's input mode. */
    public final void recordEvent(int type, int count, int mode) {
        // Values are narrowed to short, so a count above 32767 wraps to a negative number.
        log.addShorts(EVENT, (byte) type, new short[] {(short) count, (short) mode});
    }

    /** keyCode is the editor key sent (8 Delete, 9 Tab, 10 Enter); cursor is where it acted. */
    public final void onKeyStat(int keyCode, int cursor, int extra) {
        log.addShorts(KEY, (byte) keyCode, new short[] {(short) cursor, (short) extra});
    }

    /** Only the length of the text is kept, never the text. */
    public final void onTextStat(String text, boolean fromCandidate) {
        if (text != null && text.length() > 0) {
            // Sub-type 2 marks text taken from a candidate, 1 other text. A length above 32767
            // wraps when cast to short.
            log.addShorts(TEXT, fromCandidate ? (byte) 2 : (byte) 1, new short[] {(short) text.length()});
        }
    }

    /** Adds the time since start and writes the buffer when forced or half full. */
    public final void save(boolean force) {
        // A startTime of 0 means no open session, so a second save adds no second session time.
        if (startTime > 0) {
            // The session length in milliseconds.
            log.addTime(SESSION, System.currentTimeMillis() - startTime);
            startTime = 0;
        }
        log.save(force);
    }
}
