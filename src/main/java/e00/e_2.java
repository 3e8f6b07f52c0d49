/*
 * Serializable wrapper around one int. Equality and hash use only that int, so two instances with
 * the same value are interchangeable as map keys.
 */
package e00;

import com.google.android.gms.internal.play_billing.g0_2;

@kotlinx.serialization.Serializable
public final class e_2 {
    public static final d_2 Companion = new d_2();
    public final int a;

    public e_2(int value) {
        this.a = value;
    }

    /**
     * Formats value between the prefix "Color(int=" and the suffix ")"; toString delegates here.
     */
    public static String a(int value) {
        return g0_2.g(value, "Color(int=", ")");
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof e_2) {
            int otherValue = ((e_2) other).a;
            if (this.a == otherValue) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(a);
    }

    @Override
    public final String toString() {
        return a(a);
    }
}
