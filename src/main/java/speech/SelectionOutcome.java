package speech;

/**
 * Result of choosing a voice: whether the switch takes effect now and which toast, if any, to
 * show.
 */
public final class SelectionOutcome {
    public final boolean switchesNow;
    /**
     * May be null when no toast is shown; equals compares it with == because enum constants are
     * single instances.
     */
    public final SwitchToast toast;

    public SelectionOutcome(boolean switchesNow, SwitchToast toast) {
        this.switchesNow = switchesNow;
        this.toast = toast;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SelectionOutcome)) {
            return false;
        }
        SelectionOutcome that = (SelectionOutcome) other;
        if (this.switchesNow != that.switchesNow) {
            return false;
        }
        return this.toast == that.toast;
    }

    public final int hashCode() {
        // A null toast adds 0, so (true, null) hashes to 1231*31 = 38161.
        return (Boolean.hashCode(this.switchesNow) * 31) + (this.toast == null ? 0 : this.toast.hashCode());
    }

    public final String toString() {
        return "SpeechTtsVoiceSelectionOutcome(switchesNow=" + this.switchesNow + ", toast=" + this.toast + ")";
    }
}
