/*
 * Immutable sync bookkeeping for one data item: upload status, sync key, local revision, data type
 * and optional remote ids. The generated equals compares all seven properties, and the
 * hand-written hashCode mixes those same seven, so equal instances hash alike.
 */
package app.library

data class CloudSync(
    val uploadStatus: Int,
    val syncKey: Long,
    val localRevision: Long,
    val dataId: String,
    val remoteId: String?,
    val conflictRemoteId: String?,
    val dataType: String
) {
    // Combines the fields in record order, independent of the constructor parameter order.
    override fun hashCode(): Int {
        // A multiply-by-31 chain. Int overflow wraps silently, and each null id adds 0 before the
        // next multiply.
        var result = dataId.hashCode()
        result = result * 31 + (remoteId?.hashCode() ?: 0)
        result = result * 31 + (conflictRemoteId?.hashCode() ?: 0)
        result = result * 31 + syncKey.hashCode()
        result = result * 31 + dataType.hashCode()
        result = result * 31 + uploadStatus.hashCode()
        result = result * 31 + localRevision.hashCode()
        return result
    }

    override fun toString(): String {
        return ("""
            |CloudSync [
  |  dataId: ${this.dataId}
  |  remoteId: ${this.remoteId}
  |  conflictRemoteId: ${this.conflictRemoteId}
  |  syncKey: ${this.syncKey}
  |  dataType: ${this.dataType}
  |  uploadStatus: ${this.uploadStatus}
  |  localRevision: ${this.localRevision}
  |]
  """).trimMargin()
    }
}
