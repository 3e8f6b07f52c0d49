/*
 * Immutable pair of a TTS permission and a copy limit, with value equality, a hash and a text
 * form.
 */
package app.reader5;

public final class ReaderContentRights {
    public final boolean tts;
    public final long copyLimit;

    /**
     * Takes copyLimit before tts, the reverse of the order used by the fields and toString.
     */
    public ReaderContentRights(long copyLimit, boolean tts) {
        this.tts = tts;
        this.copyLimit = copyLimit;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReaderContentRights)) {
            return false;
        }
        ReaderContentRights readerContentRights = (ReaderContentRights) obj;
        return this.tts == readerContentRights.tts && this.copyLimit == readerContentRights.copyLimit;
    }

    public final int hashCode() {
        // Boolean.hashCode gives 1231 for true, so tts true with copyLimit 100 hashes to 1231*31 +
        // 100 = 38261.
        return Long.hashCode(this.copyLimit) + (Boolean.hashCode(this.tts) * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("ReaderContentRights(tts=");
        sb.append(this.tts);
        sb.append(", copyLimit=");
        sb.append(this.copyLimit);
        sb.append(')');
        return sb.toString();
    }
}
