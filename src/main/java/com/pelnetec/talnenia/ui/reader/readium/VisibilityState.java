/*
 * Immutable pair of showing and dismissed flags, compared and hashed by both; toString labels it
 * State.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class VisibilityState {
    public final boolean isShowing;
    public final boolean isDismissed;

    public VisibilityState(boolean isShowing, boolean isDismissed) {
        this.isShowing = isShowing;
        this.isDismissed = isDismissed;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            // An object of any other type is never equal.
            return (other instanceof VisibilityState) && this.isShowing == ((VisibilityState) other).isShowing && this.isDismissed == ((VisibilityState) other).isDismissed;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // isShowing true and isDismissed false give 1231*31 + 1237 = 39398.
        return Boolean.hashCode(this.isDismissed) + (Boolean.hashCode(this.isShowing) * 31);
    }

    @Override
    public final String toString() {
        return "State(isShowing=" + this.isShowing + ", isDismissed=" + this.isDismissed + ")";
    }
}
