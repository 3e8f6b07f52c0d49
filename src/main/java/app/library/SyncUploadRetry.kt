/*
 * Records retry bookkeeping for one uploaded data item keyed by dataType and dataId, with a
 * nullable permanentCode that prints as null when absent.
 */
package app.library

data class SyncUploadRetry(
    val dataType: String,
    val dataId: String,
    val localRevision: Long,
    val attempts: Long,
    val retryAt: Long,
    val permanentCode: Int?
) {
    override fun toString(): String = """
  |SyncUploadRetry [
  |  dataType: $dataType
  |  dataId: $dataId
  |  localRevision: $localRevision
  |  attempts: $attempts
  |  retryAt: $retryAt
  |  permanentCode: $permanentCode
  |]
  """.trimMargin()
}
