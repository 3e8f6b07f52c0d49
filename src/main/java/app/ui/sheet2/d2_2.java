/*
 * Holds a single float constant, 22, set in a static block.
 */
package app.ui.sheet2;

public abstract class d2_2 {
    public static final float a;

    static {
        a = 22;
    }
}
