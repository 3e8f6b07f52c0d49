/*
 * A PermissionResult for a denial, holding a single permanent flag. Equality, hash and text form
 * all depend only on that flag, so two instances with the same value are interchangeable.
 */
package app.qrlogin;

import com.google.android.gms.internal.play_billing.g0_2;

public final class PermissionDenied implements PermissionResult {
    public final boolean permanent;

    public PermissionDenied(boolean permanent) {
        this.permanent = permanent;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PermissionDenied)) {
            return false;
        }
        PermissionDenied permissionDenied = (PermissionDenied) o;
        return this.permanent == permissionDenied.permanent;
    }

    @Override
    public final int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false, which matches the equality
        // based on the one flag.
        return Boolean.hashCode(this.permanent);
    }

    @Override
    public final String toString() {
        return g0_2.o("PermissionDenied(permanent=", ")", this.permanent);
    }
}
