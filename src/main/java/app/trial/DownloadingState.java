/*
 * A BaseState variant that carries a download progress value, compared and hashed by that value
 * alone.
 */
package app.trial;

import app.util7.BaseState;

public final class DownloadingState extends BaseState {
    public final float progress;

    public DownloadingState(float progress) {
        super(0);
        this.progress = progress;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DownloadingState)) {
            return false;
        }
        // Uses Float.compare rather than ==, so NaN equals NaN and 0.0f differs from -0.0f. This
        // keeps equals consistent with Float.hashCode.
        return Float.compare(this.progress, ((DownloadingState) obj).progress) == 0;
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(this.progress);
    }

    @Override
    public final String toString() {
        return "Downloading(progress=" + this.progress + ")";
    }
}
