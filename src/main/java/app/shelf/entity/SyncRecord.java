/*
 * Serializable sync record pairing a device id, a BookMeta, a version number and a checksum.
 */
package app.shelf.entity;

@kotlinx.serialization.Serializable
public final class SyncRecord {
    public static final SyncProgressEntityCompanion Companion = new SyncProgressEntityCompanion();
    public String deviceId;
    public app.shelf.entity.BookMeta meta;
    public long version;
    public String checksum;

}
