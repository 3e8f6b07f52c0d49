/*
 * Immutable pair of flags for the end of a trial during speech: whether to start a hint and
 * whether to show a dialog. Equality and hashing use both flags.
 */
package app.trial;

public final class TtsTrialEndDecision {
    public final boolean shouldShowDialog;
    public final boolean shouldStartHint;

    /**
     * shouldStartHint comes first here although it is declared second, so callers must follow this
     * parameter order.
     */
    public TtsTrialEndDecision(boolean shouldStartHint, boolean shouldShowDialog) {
        this.shouldStartHint = shouldStartHint;
        this.shouldShowDialog = shouldShowDialog;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof TtsTrialEndDecision) {
                TtsTrialEndDecision ttsTrialEndDecision = (TtsTrialEndDecision) obj;
                if (this.shouldStartHint == ttsTrialEndDecision.shouldStartHint && this.shouldShowDialog == ttsTrialEndDecision.shouldShowDialog) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // shouldStartHint's hash times 31, plus shouldShowDialog's hash. (true, false) gives
        // 1231*31 + 1237 = 39398.
        int hashCode = Boolean.hashCode(this.shouldStartHint) * 31;
        return Boolean.hashCode(this.shouldShowDialog) + hashCode;
    }

    @Override
    public final String toString() {
        return "TtsTrialEndSequenceDecision(shouldStartHint=" + this.shouldStartHint + ", shouldShowDialog=" + this.shouldShowDialog + ")";
    }
}
