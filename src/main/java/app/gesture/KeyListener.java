/*
 * Callbacks return true to consume an event; drag and key handling default to unconsumed.
 */
package app.gesture;

public interface KeyListener {
    default boolean handleDrag(DragEvent2 dragEvent) {
        return false;
    }

    default boolean handleKey(KeyEvent2 keyEvent) {
        return false;
    }

    boolean handleEvent(TapEvent event);
}
