package app.reader.text;

/**
 * Companion of LogLevel2: looks levels up by their id.
 */
public final class LevelCompanion {
    /** Null when no level has this id. */
    public final LogLevel2 fromId(String id) {
        return (LogLevel2) LogLevel2.access$getBY_ID$cp().get(id);
    }
}
