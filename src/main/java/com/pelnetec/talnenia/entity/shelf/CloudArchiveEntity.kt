package com.pelnetec.talnenia.entity.shelf

import app.constants.UploadStatus
import com.pelnetec.talnenia.constants.ValidStatus
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Open so subclasses can override the archive ids. Missing fields decode to defaults: Valid
 * status, syncKey 0, upload UNDONE.
 */
@Serializable
open class CloudArchiveEntity {
    @SerialName("clientArchiveId")
    open var clientArchiveId: String = ""

    /**
     * Nullable, but starts as an empty string rather than null.
     */
    @SerialName("remoteArchiveId")
    open var remoteArchiveId: String? = ""

    @SerialName("dataStatus")
    var dataStatus: Int = ValidStatus.Valid.value

    @SerialName("syncKey")
    var syncKey: Long = 0

    @SerialName("uploadStatus")
    var uploadStatus: Int = UploadStatus.UNDONE.value
}
