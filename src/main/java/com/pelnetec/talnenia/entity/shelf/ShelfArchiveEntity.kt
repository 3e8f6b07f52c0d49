/*
 * Holds one shelf archive as a mutable serializable record. Each property has a default, so
 * kotlinx.serialization treats its JSON key as optional when decoding.
 */
package com.pelnetec.talnenia.entity.shelf

import com.pelnetec.talnenia.constants.ValidStatus
import kotlinx.serialization.SerialName

@kotlinx.serialization.Serializable
class ShelfArchiveEntity {
    @SerialName("clientArchiveId")
    var clientArchiveId: String = ""

    /**
     * Written and read under the JSON key archiveId.
     */
    @SerialName("archiveId")
    var remoteArchiveId: String = ""

    @SerialName("archiveName")
    var archiveName: String = ""

    @SerialName("archiveCover")
    var archiveCover: String = ""

    @SerialName("status")
    var status: Int = ValidStatus.Valid.value

    @SerialName("syncKey")
    var syncKey: Long = 0

    @SerialName("createTime")
    var createTime: Long = 0

    @SerialName("lastUpdateTime")
    var lastUpdateTime: Long = 0

    /**
     * Has no SerialName, so it is serialized under its own property name.
     */
    var lastVisitTime: Long = 0
}
