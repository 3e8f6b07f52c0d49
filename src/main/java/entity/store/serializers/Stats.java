/*
 * A serializable total and count; its Companion returns ProductCountEntitySerializer.
 */
package entity.store.serializers;

@kotlinx.serialization.Serializable
public final class Stats {
    public static final ProgressCompanion Companion = new ProgressCompanion();
    public long total;
    public int count;
}
