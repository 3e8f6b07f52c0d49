/*
 * Serializable record of timing and counter fields, all primitives starting at zero; its companion
 * StatsCompanion hands out the serializer.
 */
package app.home.serializer;

@kotlinx.serialization.Serializable
public final class StatsRecord {

    public static final StatsCompanion Companion = new StatsCompanion();

    public long timeMillis;
    public long durationMillis;
	public int errors;
    public int count;
    public long lastUpdated;
	public int retries;
}
