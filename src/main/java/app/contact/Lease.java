package app.contact;

import app.entity.EntryGroup;

/**
 * Immutable lease record with two long time fields, a version number and the EntryGroup it covers,
 * all set once in the constructor.
 */
public final class Lease {
    public final long createdAt;
    public final long expiresAt;
    public final long version;
    public final EntryGroup group;

    public Lease(long createdAt, long expiresAt, long version, EntryGroup group) {
        this.createdAt = createdAt;
        this.expiresAt = expiresAt;
        this.version = version;
        this.group = group;
    }
}
