/*
 * Holds one shared g1.e0_2 built from v_2.k once, at class load.
 */
package app.ui.sheet2;

public abstract class a0_2 {
    public static final g1.e0_2 a;

    static {
        v_2 factory = v_2.k;
        a = new g1.e0_2(factory);
    }
}
