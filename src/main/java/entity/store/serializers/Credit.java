package entity.store.serializers;

@kotlinx.serialization.Serializable
public final class Credit {
    public static final CategoryCompanion Companion = new CategoryCompanion();

    public Credit(int seen, String role, String person) {
        // Both fields are required.
        if (3 != (seen & 3)) {
            // Extra high bits are ignored: seen = 7 passes, seen = 1 or 2 fails.
            px.c1_2.l(seen, 3, ShareChannelLinkSerializer.INSTANCE.getDescriptor());
            throw null;
        }
        this.role = role;
        this.person = person;
    }

    public final String role;
    public final String person;
}
