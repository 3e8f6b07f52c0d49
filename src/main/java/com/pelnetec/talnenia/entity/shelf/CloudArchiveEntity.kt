package com.pelnetec.talnenia.entity.shelf

import app.constants.UploadStatus
import com.pelnetec.talnenia.constants.ValidStatus
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder

/**
 * Open so subclasses can override the archive ids. Missing fields decode to defaults: Valid
 * status, syncKey 0, upload UNDONE.
 */
@Serializable
open class CloudArchiveEntity() {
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

    /**
     * For the serializers: bits 1, 2, 4, 8 and 16 of [seen0] mark which of the following values
     * were present, in declaration order; the others keep their defaults.
     */
    constructor(seen0: Int, clientArchiveId: String, remoteArchiveId: String?, dataStatus: Int, syncKey: Long, uploadStatus: Int) : this() {
        if ((seen0 and 1) != 0) this.clientArchiveId = clientArchiveId
        if ((seen0 and 2) != 0) this.remoteArchiveId = remoteArchiveId
        if ((seen0 and 4) != 0) this.dataStatus = dataStatus
        if ((seen0 and 8) != 0) this.syncKey = syncKey
        if ((seen0 and 16) != 0) this.uploadStatus = uploadStatus
    }

    companion object {
        /**
         * Writes the five elements above for the serializers of this class and its subclasses; a
         * value equal to its default is written only when the format encodes defaults.
         */
        @JvmStatic
        fun write(self: CloudArchiveEntity, out: CompositeEncoder, serialDesc: SerialDescriptor) {
            if (out.shouldEncodeElementDefault(serialDesc, 0) || self.clientArchiveId != "") {
                out.encodeStringElement(serialDesc, 0, self.clientArchiveId)
            }
            if (out.shouldEncodeElementDefault(serialDesc, 1) || self.remoteArchiveId != "") {
                out.encodeNullableSerializableElement(serialDesc, 1, String.serializer(), self.remoteArchiveId)
            }
            if (out.shouldEncodeElementDefault(serialDesc, 2) || self.dataStatus != ValidStatus.Valid.value) {
                out.encodeIntElement(serialDesc, 2, self.dataStatus)
            }
            if (out.shouldEncodeElementDefault(serialDesc, 3) || self.syncKey != 0L) {
                out.encodeLongElement(serialDesc, 3, self.syncKey)
            }
            if (out.shouldEncodeElementDefault(serialDesc, 4) || self.uploadStatus != UploadStatus.UNDONE.value) {
                out.encodeIntElement(serialDesc, 4, self.uploadStatus)
            }
        }
    }
}
