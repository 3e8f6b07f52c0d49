/*
 * Mutable record of one synced item that SyncDataEntitySerializer reads and writes property by
 * property. Every field has a default, so the empty constructor gives a fully defaulted entry.
 */
package app.entity

import app.constants.DataStatus
import kotlinx.serialization.Serializable

@Serializable(with = SyncDataEntitySerializer::class)
class SyncDataEntity {
    /**
     * 云端的数据id
     */
    var syncKey: Long = 0L
    /**
     * 本地数据id
     */
    var dataId: String = ""
    /**
     * 远端的数据id
     */
    var remoteId: String = ""
    //远端产生冲突时的远端id
    var conflictRemoteId: String = ""
    /**
     * 数据类型
     */
    var dataType: String = ""
    /**
     * 数据状态
     */
    var dataStatus: Int  = DataStatus.NORMAL.value
    /**
     * 操作类型
     */
    var operationType: Int = 0
    /**
     * 数据
     */
    var data: String = ""
    /**
     * 云同步日数据
     */
    var syncData: String = ""

    /**
     * Used by SyncDataEntitySerializer, which fills the fields by assignment after decoding.
     */
    constructor()

    /**
     * Sets only dataId and dataType; the other fields keep their defaults, and dataStatus stays
     * DataStatus.NORMAL.value.
     */
    constructor(inputDataId: String, inputDataType: String) {

        dataId = inputDataId
        dataType = inputDataType
    }

}
