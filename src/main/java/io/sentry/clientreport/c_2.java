package io.sentry.clientreport;

import app.image2.ImageUtils;

import java.util.Arrays;

/**
 * Key made of a reason and a category. Equality and hash both use both fields, so equal pairs
 * collide in maps. Arrays.hashCode accepts null fields.
 */
public final class c_2 {
    public final String a;
    public final String b;

    public c_2(String reason, String category) {
        this.a = reason;
        this.b = category;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof c_2)) {
            return false;
        }
        c_2 other = (c_2) obj;
        return ImageUtils.equalsNullable(this.a, other.a) && ImageUtils.equalsNullable(this.b, other.b);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.a, this.b});
    }
}
