/*
 * Value type for one archive entry's path, size, method and data offset; equals and hashCode
 * compare all four, and toString prints them in that order.
 */
package drm;

import app.text2.TextUtils2;
import ui.layout.HashUtils;

public final class DrmZipEntry {
    public final long dataOffset;
    public final int method;
    public final String path;
    public final long size;

    /**
     * Arguments come as method, size, dataOffset, path, unlike the field order; size and
     * dataOffset are both long, so the compiler cannot catch them swapped.
     */
    public DrmZipEntry(int method, long size, long dataOffset, String path) {
        this.path = path;
        this.size = size;
        this.method = method;
        this.dataOffset = dataOffset;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DrmZipEntry)) {
            return false;
        }
        DrmZipEntry drmZipEntry = (DrmZipEntry) obj;
        if (this.path.equals(drmZipEntry.path) && this.size == drmZipEntry.size && this.method == drmZipEntry.method && this.dataOffset == drmZipEntry.dataOffset) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // dataOffset is added last to the folded hash of path, size and method.
        return Long.hashCode(this.dataOffset) + HashUtils.hashInt(this.method, HashUtils.hashLong(this.path.hashCode() * 31, 31, this.size), 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DrmZipEntry(path=");
        sb.append(this.path);
        sb.append(", size=");
        sb.append(this.size);
        sb.append(", method=");
        sb.append(this.method);
        sb.append(", dataOffset=");
        return TextUtils2.appendLongAndString(this.dataOffset, ")", sb);
    }
}
