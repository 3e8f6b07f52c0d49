package entity.store.serializers;

@kotlinx.serialization.Serializable
public final class Timestamp2 {
    public static final TimeCompanion Companion = new TimeCompanion();
    public long millis;
    public String label;
    public String zone;

    public Timestamp2() {
        label = "";
        zone = "";
    }

    /**
     * Leaves label and zone null; the no-arg constructor sets them empty.
     */
    public Timestamp2(int seen) {
    }

    /** The file this download address is for (zone). */
    public String getFileId() {
        return zone;
    }

    /** The download address (label). */
    public String getUrl() {
        return label;
    }
}
