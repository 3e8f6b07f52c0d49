/*
 * Records whether AI and local voices are each enabled, compared field by field, giving four
 * distinct states.
 */
package speech;

public final class VoiceAvailability {
    public final boolean aiEnabled;
    public final boolean localEnabled;

    public VoiceAvailability(boolean aiEnabled, boolean localEnabled) {
        this.aiEnabled = aiEnabled;
        this.localEnabled = localEnabled;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof VoiceAvailability)) {
            return false;
        }
        VoiceAvailability that = (VoiceAvailability) other;
        if (this.aiEnabled != that.aiEnabled) {
            return false;
        }
        return this.localEnabled == that.localEnabled;
    }

    public final int hashCode() {
        // Hash is 31 times the AI flag hash plus the local flag hash, so (true, false) gives
        // 1231*31+1237 = 39398.
        return (Boolean.hashCode(this.aiEnabled) * 31) + Boolean.hashCode(this.localEnabled);
    }

    public final String toString() {
        return "SpeechTtsVoiceAvailability(aiEnabled=" + this.aiEnabled + ", localEnabled=" + this.localEnabled + ")";
    }
}
