package app.reader.text;

/**
 * The companion object of {@link RedactionMode} (its static field Companion). Nothing in the app
 * calls a member of it, so it holds none.
 */
public final class RecordFactoryD {
}
