/*
 * An immutable serializable pair of channel and url strings; its Companion returns
 * ShareChannelLinkSerializer.
 */
package entity.store.serializers;

@kotlinx.serialization.Serializable
public final class Credit {
    public static final CategoryCompanion Companion = new CategoryCompanion();

    /**
     * seen marks the decoded fields with one bit each, and both must be present. For seen = 1, 1 &
     * 3 = 1, so the missing-field exception is thrown with the ShareChannelLinkSerializer
     * descriptor.
     */
    public Credit(int seen, String channel, String url) {
        // Both fields are required.
        if (3 != (seen & 3)) {
            kotlinx.serialization.internal.PluginExceptionsKt.throwMissingFieldException(seen, 3, ShareChannelLinkSerializer.INSTANCE.getDescriptor());
            throw null;
        }
        this.channel = channel;
        this.url = url;
    }

    public Credit(String channel, String url) {
        this.channel = channel;
        this.url = url;
    }

    public final String channel;
    public final String url;
}
