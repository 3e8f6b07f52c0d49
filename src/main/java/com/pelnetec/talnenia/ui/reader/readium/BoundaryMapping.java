/*
 * Maps each Boundary ordinal to a switch case number: START to 1 and END to 2.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public abstract class BoundaryMapping {
    public static final int[] $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$Boundary;

    static {
        // The array is sized by the enum's length. If a constant cannot be resolved,
        // NoSuchFieldError is swallowed and its slot keeps the default 0.
        int[] map = new int[Boundary.values().length];
        try {
            map[Boundary.START.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[Boundary.END.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$Boundary = map;
    }
}
