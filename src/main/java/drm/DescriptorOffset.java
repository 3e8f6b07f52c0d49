/*
 * Pairs a resource reference with a long offset; both fields are final and set only in the
 * constructor.
 */
package drm;

public final class DescriptorOffset {
    public final UserResourceRef descriptor;
    public final long offset;

    public DescriptorOffset(UserResourceRef descriptor, long offset) {
        this.descriptor = descriptor;
        this.offset = offset;
    }
}
