/*
 * Immutable page data for an optional file id at a given font size. The custom hashCode mixes the
 * same four properties that the generated equals compares.
 */
package app.library

data class PageInfo(
    val lastUpdateTime: Long,
    val fontSize: Int,
    val fileId: String?,
    val pageInfo: String?
) {
    // Combines the fields in record order, independent of the constructor parameter order.
    override fun hashCode(): Int {
        // A null fileId or pageInfo contributes 0. The Long time is folded to an Int by its own
        // hashCode before mixing.
        var result = fileId?.hashCode() ?: 0
        result = result * 31 + (pageInfo?.hashCode() ?: 0)
        result = result * 31 + fontSize.hashCode()
        result = result * 31 + lastUpdateTime.hashCode()
        return result
    }

    override fun toString(): String {
        return ("""
            |PageInfo [
  |  fileId: ${this.fileId}
  |  pageInfo: ${this.pageInfo}
  |  fontSize: ${this.fontSize}
  |  lastUpdateTime: ${this.lastUpdateTime}
  |]
  """).trimMargin()
    }
}
