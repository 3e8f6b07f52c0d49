package app.reader.text;

/**
 * Companion of LogChannel: looks channels up by their id.
 */
public final class ChannelCompanion {
    /** Null when no channel has this id. */
    public final LogChannel fromId(String id) {
        return (LogChannel) LogChannel.access$getBY_ID$cp().get(id);
    }
}
