/*
 * Holds one shared z.b1_2 created with arguments 7 and null at class load.
 */
package app.ui.sheet2;

public abstract class b_2 {
    public static final z.b1_2 a = new z.b1_2(7, null);
}
