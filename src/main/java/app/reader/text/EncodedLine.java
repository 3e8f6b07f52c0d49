/*
 * Immutable value holding a line of text, whether it was truncated, and its size in bytes, with
 * equality, hashing and a readable form over all three fields.
 */
package app.reader.text;

import ui.layout.HashUtils;

public final class EncodedLine {
    public final int byteSize;
    public final java.lang.String line;
    public final boolean truncated;

    public EncodedLine(java.lang.String line, boolean truncated, int byteSize) {
        this.line = line;
        this.truncated = truncated;
        this.byteSize = byteSize;
    }

    @Override
    public final boolean equals(Object object) {
        if (this != object) {
            if (object instanceof EncodedLine) {
                EncodedLine other = (EncodedLine) object;
                // line must be non-null, because equals and hashCode call methods on it directly
                // and would throw otherwise.
                if (line.equals(other.line) && truncated == other.truncated && byteSize == other.byteSize) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Built from the same three fields as equals, so equal lines always hash alike.
     */
    @Override
    public final int hashCode() { int hash = Integer.hashCode(this.byteSize) + HashUtils.combineBoolean(this.line.hashCode() * 31, 31, this.truncated); return hash; }
    @Override
    public final java.lang.String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("EncodedLine(line=" + this.line + ", truncated=");
        builder.append(this.truncated);
        builder.append(", byteSize=");
        builder.append(this.byteSize);
        builder.append(")");
        return builder.toString();
    }
}
