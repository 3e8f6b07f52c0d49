package app.entity

import app.constants.DataStatus
import kotlinx.serialization.Serializable

/**
 * One record of cloud sync as it travels to and from the server: which local item (dataId of
 * dataType) it is, its ids and key on the server, its status, and its payload.
 */
@Serializable
class SyncData(
    /** 本地数据id */
    var dataId: String = "",
    /** 数据类型 */
    var dataType: String = "",
) {
    /** 远端的数据id */
    var remoteId: String = ""

    /** 远端产生冲突时的远端id, with the local id it conflicted with */
    var conflictRemoteId: String = ""
    var conflictLocalId: String = ""

    /** 云端的数据id: the server's running key for this record */
    var syncKey: Long = 0L

    /** 数据状态 */
    var dataStatus: Int = DataStatus.NORMAL.value

    /** The payload as the server sends it down (URL-encoded JSON) */
    var syncData: String? = null

    /** The payload going up (URL-encoded JSON) */
    var dataValue: String = ""

    var content: String = ""
    var summary: String = ""
    var version: Int = 0

    var resourceId: String = ""
    var fileId: String = ""
    var lastUpdateTime: Long = 0L
}
