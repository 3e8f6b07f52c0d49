/*
 * Passes tap, drag and key events to a public, mutable list of KeyListener instances one at a
 * time. Dispatch stops at the first listener that returns true, so earlier entries take priority.
 * All three handlers use the same loop and return false when the list is empty or no listener
 * consumes the event.
 */
package app.gesture;

import java.util.ArrayList;

// Hands each event to the listeners in order until one consumes it.
public final class CompositeKeyListener implements KeyListener {
    /**
     * A raw list: the handlers cast every element to KeyListener while iterating, so each entry
     * must implement it.
     */
    public final ArrayList listeners = new ArrayList();

    @Override
    public final boolean handleEvent(TapEvent event) {
        ArrayList list = listeners;
        if (list == null || !list.isEmpty()) {
            for (KeyListener listener : (ArrayList<KeyListener>) list) {
                if (listener.handleEvent(event)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final boolean handleDrag(DragEvent2 dragEvent) {
        ArrayList list = listeners;
        if (list == null || !list.isEmpty()) {
            for (KeyListener listener : (ArrayList<KeyListener>) list) {
                if (listener.handleDrag(dragEvent)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final boolean handleKey(KeyEvent2 keyEvent) {
        ArrayList list = listeners;
        if (list == null || !list.isEmpty()) {
            for (KeyListener listener : (ArrayList<KeyListener>) list) {
                if (listener.handleKey(keyEvent)) {
                    return true;
                }
            }
        }
        return false;
    }
}
