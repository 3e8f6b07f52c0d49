package app.speech2;

/**
 * The companion object of {@link ChineseScript} (its {@code Companion} field). It has no members: nothing in the app
 * asks it for anything.
 */
public final class ChineseRecord$Factory {
}
