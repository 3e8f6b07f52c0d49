/*
 * Serializable flat record for one sync entry; its companion DataFactory gives the serializer and
 * a create method that sets every field except offset.
 */
package app.home.serializer;

@kotlinx.serialization.Serializable
public final class SyncItem {

    public static final DataFactory Companion = new DataFactory();

    public long   rowId;
    public long   revision;
    public long   timestamp;
    public String type;
    public String label;
    /**
     * DataFactory.create never assigns this, so items built there keep 0.
     */
    public long   offset;
    public String key;
    public String value;
    public String extra;
    public String extra2;
    public int    priority;
    public long   action;
    public int    flags;
}
