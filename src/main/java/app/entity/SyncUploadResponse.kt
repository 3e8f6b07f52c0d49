package app.entity

import kotlinx.serialization.Serializable

/**
 * The server's answer for one uploaded user-data item: which local item it was ([dataId],
 * [dataType]), the id the server keeps it under ([remoteId]), the server item it conflicted with
 * ([conflictRemoteId], "" when none), the new [syncKey] and a result [code] (null when none).
 */
@Serializable(with = SyncUploadResponseSerializer::class)
class SyncUploadResponse {
    var dataId: String = ""
    var dataType: String = ""
    var remoteId: String = ""
    var conflictRemoteId: String = ""
    var syncKey: Long = 0L
    var code: Int? = null
}
