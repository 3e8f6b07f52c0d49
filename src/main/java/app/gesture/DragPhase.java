/*
 * Start, Move and End drag phases; getEntries returns them as a Kotlin EnumEntries list that is
 * built once.
 */
package app.gesture;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DragPhase {
    Start,
    Move,
    End;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
