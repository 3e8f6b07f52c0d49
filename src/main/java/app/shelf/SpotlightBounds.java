/*
 * Immutable rectangle given by four float edges, with equality, hashing and text all built from
 * the four.
 */
package app.shelf;

public final class SpotlightBounds {
    public final float bottom;
    public final float left;
    public final float right;
    public final float top;

    public SpotlightBounds(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike the ==
     * operator.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SpotlightBounds)) {
            return false;
        }
        SpotlightBounds spotlightBounds = (SpotlightBounds) obj;
        if (Float.compare(this.left, spotlightBounds.left) != 0 || Float.compare(this.top, spotlightBounds.top) != 0 || Float.compare(this.right, spotlightBounds.right) != 0 || Float.compare(this.bottom, spotlightBounds.bottom) != 0) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Folds left, then top, then right through hashFloat with 31 as the last argument each
        // time, and adds Float.hashCode(bottom) at the end.
        return Float.hashCode(this.bottom) + oa.FloatHashAndTextHelpers.hashFloat(this.right, oa.FloatHashAndTextHelpers.hashFloat(this.top, Float.hashCode(this.left) * 31, 31), 31);
    }

    public final String toString() {
        float left = this.left;
        float top = this.top;
        float right = this.right;
        float bottom = this.bottom;
        // The text names the type OnboardingSpotlightBounds; the helper takes the prefix and the
        // first two edges, and right, bottom and the closing parenthesis are appended after.
        StringBuilder sb = y.HashAndToStringHelpers.startWithTwoFloats("OnboardingSpotlightBounds(left=", left, ", top=", top, ", right=");
        sb.append(right);
        sb.append(", bottom=");
        sb.append(bottom);
        sb.append(")");
        return sb.toString();
    }
}
