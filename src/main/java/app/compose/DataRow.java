/*
 * Declares six gesture callbacks; only onLongPress and onMove take a position, and onMove also
 * takes a DragAdjustment.
 */
package app.compose;

import app.callbacks.DragAdjustment;

public interface DataRow {
    void onCancel();

    void onDown();

    void onLongPress(long position);

    void onMove(long position, DragAdjustment adjustment);

    void onStop();

    void onUp();
}
