/*
 * The table is filled once when the class loads, and switches index it by ordinal to read labels 1
 * to 3.
 */
package app.core2;

import app.util9.ConnectionState;

// Maps ConnectionState ordinals to the case labels of switches over it.
public abstract class ConnectionStateSwitchMap {
    public static final int[] $SwitchMap$app$util9$ConnectionState;

    static {
        // Unlisted ordinals stay 0, which a switch treats as its default branch, and each catch
        // skips a constant absent from the compiled enum.
        int[] map = new int[ConnectionState.values().length];
        try {
            map[ConnectionState.CONNECTING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[ConnectionState.FAILED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[ConnectionState.CONNECTED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$app$util9$ConnectionState = map;
    }
}
