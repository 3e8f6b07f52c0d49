/*
 * Holds one shared f3.a0_2 created with false at class load.
 */
package app.ui.sheet2;

public abstract class b0_2 {
    public static final f3.a0_2 a = new f3.a0_2(false);
}
