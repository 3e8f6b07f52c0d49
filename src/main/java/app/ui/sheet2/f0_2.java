/*
 * Three z.u1_2 specs: a runs 120 with z.y_2.a; b (150) and c (120) share one z.s curve.
 */
package app.ui.sheet2;

public abstract class f0_2 {
    public static final z.u1_2 a;
    public static final z.u1_2 b;
    public static final z.u1_2 c;

    static {
        z.s easing = new z.s(0.4F, 0.0F, 0.6F, 1.0F);
        a = new z.u1_2(120, z.y_2.a, 2);
        b = new z.u1_2(150, easing, 2);
        c = new z.u1_2(120, easing, 2);
    }
}
