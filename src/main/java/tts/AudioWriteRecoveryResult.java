/*
 * Immutable result of an audio write recovery, pairing a success flag with the count of samples
 * written before the timeline reset; equals, hashCode and toString all cover both fields.
 */
package tts;

public final class AudioWriteRecoveryResult {
    public final boolean isSuccess;
    public final int samplesWrittenBeforeTimelineReset;

    /**
     * The count comes first and the flag second, the reverse of the field order, so check the
     * order when constructing one.
     */
    public AudioWriteRecoveryResult(int samplesWrittenBeforeTimelineReset, boolean isSuccess) {
        this.isSuccess = isSuccess;
        this.samplesWrittenBeforeTimelineReset = samplesWrittenBeforeTimelineReset;
    }

    public final int getSamplesWrittenBeforeTimelineReset() {
        return this.samplesWrittenBeforeTimelineReset;
    }

    @Override
    public final boolean equals(Object any) {
        if (this != any) {
            return (any instanceof AudioWriteRecoveryResult) && this.isSuccess == ((AudioWriteRecoveryResult) any).isSuccess && this.samplesWrittenBeforeTimelineReset == ((AudioWriteRecoveryResult) any).samplesWrittenBeforeTimelineReset;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Hash folds the flag first, so success with 100 samples gives 1231 * 31 + 100 = 38261.
        return (Boolean.hashCode(this.isSuccess) * 31) + Integer.hashCode(this.samplesWrittenBeforeTimelineReset);
    }

    @Override
    public final String toString() {
        return "AudioWriteRecoveryResult(isSuccess=" + this.isSuccess + ", samplesWrittenBeforeTimelineReset=" + this.samplesWrittenBeforeTimelineReset + ")";
    }
}
