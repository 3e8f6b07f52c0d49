/*
 * Value holder pairing an optional archive name with a status code; equality, hashing and text are
 * all built from both fields.
 */
package app.sync3

class ShelfArchiveSnapshot(val archiveName: String?, val status: Int) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ShelfArchiveSnapshot) {
            return false
        }
        if (archiveName != other.archiveName) {
            return false
        }
        return this.status == other.status
    }

    override fun hashCode(): Int {
        // A null name hashes as 0, so a null name with status 2 gives 0 * 31 + 2 = 2.
        return (archiveName?.hashCode() ?: 0) * 31 + status
    }

    override fun toString(): String {
        return "ShelfArchiveSnapshot(archiveName=" + archiveName + ", status=" + status + ")"
    }
}
