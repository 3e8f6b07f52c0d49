/*
 * Immutable outcome of a throttling check: whether the item is allowed and how many were
 * coalesced, compared by both fields.
 */
package app.reader.text;

public final class ThrottleDecision {
    public final boolean allowed;
    public final int coalescedCount;

    /**
     * Parameters come count first, then flag, the reverse of the field order; swapping them does
     * not compile because the types differ.
     */
    public ThrottleDecision(int coalescedCount, boolean allowed) {
        this.allowed = allowed;
        this.coalescedCount = coalescedCount;
    }

    @Override
    public final boolean equals(Object object) {
        if (this != object) {
            if (object instanceof ThrottleDecision) {
                ThrottleDecision other = (ThrottleDecision) object;
                if (allowed == other.allowed && coalescedCount == other.coalescedCount) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Example: allowed true with count 2 gives 1231 * 31 + 2 = 38163.
     */
    @Override
    public final int hashCode() { int countHash = Integer.hashCode(this.coalescedCount); return Boolean.hashCode(this.allowed) * 31 + countHash; }
    @Override
    public final java.lang.String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ThrottleDecision(allowed=" + this.allowed + ", coalescedCount=");
        builder.append(this.coalescedCount);
        builder.append(")");
        return builder.toString();
    }
}
