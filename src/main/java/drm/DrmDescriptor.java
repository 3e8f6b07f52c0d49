/*
 * Value type for a parsed descriptor. equals and hashCode cover all five fields, so two
 * descriptors match only when identity, entries, chunk size, id and creation time all agree.
 */
package drm;

import java.util.ArrayList;

import app.text2.TextUtils2;
import ui.layout.HashUtils;

// Parsed DRM descriptor: artifact identity, entries and chunk size.
public final class DrmDescriptor {
    public final long createdAt;
    public final String descriptorId;
    /**
     * The constructor stores the list it is given, so adding to or removing from that list later
     * changes this descriptor's equals, hashCode and toString; a descriptor used as a map key must
     * keep its entries unchanged.
     */
    public final ArrayList entries;
    public final DrmArtifactIdentity identity;
    public final int chunkSize;

    public DrmDescriptor(DrmArtifactIdentity identity, ArrayList entries, int chunkSize, String descriptorId, long createdAt) {
        this.identity = identity;
        this.entries = entries;
        this.chunkSize = chunkSize;
        this.descriptorId = descriptorId;
        this.createdAt = createdAt;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DrmDescriptor)) {
            return false;
        }
        DrmDescriptor drmDescriptor = (DrmDescriptor) obj;
        // Entries compare with ArrayList.equals, which goes element by element and depends on
        // order.
        if (this.identity.equals(drmDescriptor.identity) && this.entries.equals(drmDescriptor.entries) && this.chunkSize == drmDescriptor.chunkSize && this.descriptorId.equals(drmDescriptor.descriptorId) && this.createdAt == drmDescriptor.createdAt) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // createdAt is added after identity, entries, chunkSize and descriptorId are folded
        // together with multiplier 31.
        return Long.hashCode(this.createdAt) + HashUtils.hashString(HashUtils.hashInt(this.chunkSize, (this.entries.hashCode() + (this.identity.hashCode() * 31)) * 31, 31), 31, this.descriptorId);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DrmDescriptor(identity=");
        sb.append(this.identity);
        sb.append(", entries=");
        sb.append(this.entries);
        sb.append(", chunkSize=");
        TextUtils2.appendIntAndStrings(sb, this.chunkSize, ", descriptorId=", this.descriptorId, ", createdAt=");
        return TextUtils2.appendLongAndString(this.createdAt, ")", sb);
    }
}
