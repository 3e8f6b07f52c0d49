/*
 * Holds an artifact's descriptor, size, id, checksum and a nullable creation time. Because equals
 * is not overridden, two instances are equal only when they are the same object.
 */
package drm;

import app.text2.TextUtils2;

public final class DrmArtifact {
    public final String artifactId;
    public final String checksum;
    public final DrmDescriptor descriptor;
    /**
     * A boxed Long, so it may be null, unlike the primitive DrmDescriptor.createdAt.
     */
    public final Long createdAt;
    public final long size;

    public DrmArtifact(DrmDescriptor descriptor, long size, String artifactId, String checksum, Long createdAt) {
        this.descriptor = descriptor;
        this.size = size;
        this.artifactId = artifactId;
        this.checksum = checksum;
        this.createdAt = createdAt;
    }

    public final String getChecksum() {
        return this.checksum;
    }

    public final long getSize() {
        return this.size;
    }

    @Override
    public final String toString() {
        // The id printed comes from descriptor.identity, not from the artifactId field.
        return TextUtils2.concatThree("DrmArtifact(artifactId=", this.descriptor.identity.getArtifactId(), ")");
    }
}
