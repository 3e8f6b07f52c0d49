/*
 * Immutable value that pairs a text direction, an offset and a selectable id, with equality,
 * hashing and a string form that all use every one of the three fields.
 */
package app.callbacks;

import androidx.compose.ui.text.style.ResolvedTextDirection;

public final class AnchorInfo {
    public final ResolvedTextDirection direction;
    public final int offset;
    public final long selectableId;

    public AnchorInfo(ResolvedTextDirection direction, int offset, long selectableId) {
        this.direction = direction;
        this.offset = offset;
        this.selectableId = selectableId;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnchorInfo)) {
            return false;
        }
        AnchorInfo anchorInfo = (AnchorInfo) obj;
        // Direction is compared with != rather than equals, which for enum constants such as
        // ResolvedTextDirection is the same test.
        if (this.direction != anchorInfo.direction) {
            return false;
        }
        return this.offset == anchorInfo.offset && this.selectableId == anchorInfo.selectableId;
    }

    public final int hashCode() {
        // Mixes the offset and the direction hash (direction times 31) through hashInt, then adds
        // the id's hash. Objects that are equal agree on all three fields, so their hashes also
        // match.
        return Long.hashCode(this.selectableId) + y.HashAndToStringHelpers.hashInt(this.offset, this.direction.hashCode() * 31, 31);
    }

    public final String toString() {
        return "AnchorInfo(direction=" + this.direction + ", offset=" + this.offset + ", selectableId=" + this.selectableId + ')';
    }
}
