package io.sentry.clientreport;

import app.image2.ImageUtils;

import java.util.Arrays;

/**
 * Key made of a reason and a category. Equality and hash both use both fields, so equal pairs
 * collide in maps. Arrays.hashCode accepts null fields.
 */
public final class ReasonCategoryKey {
    public final String reason;
    public final String category;

    public ReasonCategoryKey(String reason, String category) {
        this.reason = reason;
        this.category = category;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReasonCategoryKey)) {
            return false;
        }
        ReasonCategoryKey other = (ReasonCategoryKey) obj;
        return ImageUtils.equalsNullable(this.reason, other.reason) && ImageUtils.equalsNullable(this.category, other.category);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.reason, this.category});
    }
}
