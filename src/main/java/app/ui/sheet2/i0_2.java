/*
 * Holds a b3_2 built from v_2.l, and a packed long built from the pair 48, 48.
 */
package app.ui.sheet2;

import g1.b3_2;

public abstract class i0_2 {
    public static final b3_2 a;
    public static final long b;

    static {
        v_2 factory = v_2.l;
        a = new b3_2(factory);
        float size = 48;
        b = io.sentry.config.ValueBase.a(size, size);
    }
}
