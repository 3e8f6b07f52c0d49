/*
 * Immutable time range in milliseconds, compared and hashed by both of its ends.
 */
package app.reader.text;

public final class ExportRequest {
    public final long fromMillis;
    public final long toMillis;

    /**
     * Bounds are stored as given, with no check on their order.
     */
    public ExportRequest(long fromMillis, long toMillis) {
        super();
        this.fromMillis = fromMillis;
        this.toMillis = toMillis;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof ExportRequest)) {
            return false;
        }
        ExportRequest other = (ExportRequest) object;
        if (this.fromMillis != other.fromMillis) {
            return false;
        }
        return this.toMillis == other.toMillis;
    }

    @Override
    public final int hashCode() {
        // Example: from 1 and to 2 give 1 * 31 + 2 = 33, since Long.hashCode of a small
        // non-negative value is the value itself.
        int fromHash = Long.hashCode(this.fromMillis) * 31;
        return Long.hashCode(this.toMillis) + fromHash;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ExportRequest(fromMillis=");
        builder.append(this.fromMillis);
        builder.append(", toMillis=");
        builder.append(this.toMillis);
        builder.append(")");
        return builder.toString();
    }
}
