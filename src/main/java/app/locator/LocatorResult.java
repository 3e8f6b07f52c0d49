/*
 * A result tagged by kind, and toString switches on it. The string-and-int-array constructor sets
 * kind 0 and stores text and payload. The LocatorPayload constructor sets kind 1 and stores only
 * the payload.
 */
package app.locator;

import locating.LocatorPayload;
import locating.PositionSet;
import app.cursor.CursorColumns;

public final class LocatorResult {
    public final int kind;
    /**
     * This field is public and not final. The LocatorPayload constructor does not set it. For kind
     * 1, toString reads it as a PositionSet.
     */
    public Comparable text;
    public final Object payload;

    public LocatorResult(String text, int[] payload) {
        this.kind = 0;
        this.text = text;
        this.payload = payload;
    }

    @Override // java.lang.Object
    public String toString() {
        switch (this.kind) {
            case 1:
                String str = "[ ";
                PositionSet positionSet = (PositionSet) this.text;
                if (positionSet != null) {
                    // Reads positions 0 through 8, so a non-null PositionSet needs at least nine
                    // positions. When text is null the loop is skipped and the result is "[ ]
                    // null".
                    for (int i = 0; i < 9; i++) {
                        StringBuilder builder = CursorColumns.newBuilder(str);
                        builder.append(((PositionSet) this.text).positions[i]);
                        builder.append(" ");
                        str = builder.toString();
                    }
                }
                return str + "] " + ((PositionSet) this.text);
            default:
                return super.toString();
        }
    }

    public LocatorResult(LocatorPayload locatorPayload) {
        this.kind = 1;
        this.payload = locatorPayload;
    }
}
