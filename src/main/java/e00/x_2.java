/*
 * Six ARGB ints parsed once from hex strings at class load; a and e hold the same value.
 * Color.parseColor throws on a malformed string, which would fail class initialization.
 */
package e00;

import android.graphics.Color;

public abstract class x_2 {
    public static final int a = Color.parseColor("#121212");
    public static final int b = Color.parseColor("#FFFFFF");
    public static final int c = Color.parseColor("#FEFEFE");
    public static final int d = Color.parseColor("#000000");
    public static final int e = Color.parseColor("#121212");
    public static final int f = Color.parseColor("#faf4e8");
}
