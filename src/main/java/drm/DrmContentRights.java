/*
 * Value type pairing a tts flag with a copy limit; equals, hashCode and toString all use both
 * fields.
 */
package drm;

public final class DrmContentRights {
    public final long copyLimit;
    public final boolean tts;

    public DrmContentRights(long copyLimit, boolean tts) {
        this.tts = tts;
        this.copyLimit = copyLimit;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DrmContentRights)) {
            return false;
        }
        DrmContentRights drmContentRights = (DrmContentRights) obj;
        if (this.tts != drmContentRights.tts) {
            return false;
        }
        return this.copyLimit == drmContentRights.copyLimit;
    }

    @Override
    public final int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false, so copyLimit 5 with tts true
        // hashes to 5 + 1231 * 31 = 38166.
        return Long.hashCode(this.copyLimit) + (Boolean.hashCode(this.tts) * 31);
    }

    @Override
    public final String toString() {
        return "DrmContentRights(tts=" + this.tts + ", copyLimit=" + this.copyLimit + ")";
    }
}
