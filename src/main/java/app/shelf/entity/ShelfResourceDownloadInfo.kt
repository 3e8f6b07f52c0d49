/*
 * Holds download state for one resource as mutable fields with defaults, marked @Serializable so
 * the serialization plugin supplies its serializer. The six-argument constructor takes a bit mask
 * of seen fields and applies a default to each field whose bit is clear. The companion's write
 * encodes a field only when the encoder forces defaults or the value differs from that same
 * default. Both places use identical defaults for all five fields.
 */
package app.shelf.entity

import app.constants.UploadStatus
import app.constants.ValidityStatus
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder

@Serializable
open class ShelfResourceDownloadInfo {

    var resourceId: String = ""

    var localPath: String = ""

    var status: Int = ValidityStatus.Valid.value

    var downloadedBytes: Long = 0
    var downloadStatus: Int = UploadStatus.UNDONE.value

    // Each bit of seen0 marks a value that was present; unmarked fields get their defaults
    constructor(
        seen0: Int,
        resourceId: String,
        localPath: String,
        status: Int,
        downloadedBytes: Long,
        downloadStatus: Int

    ) {

        // Bits: 1 resourceId, 2 localPath, 4 status, 8 downloadedBytes, 16 downloadStatus.
        // Example: seen0 = 9 keeps the passed resourceId and downloadedBytes and resets the other
        // three to defaults.
        if ((seen0 and 1) == 0) {
            this.resourceId = ""
        } else {
            this.resourceId = resourceId
        }

        if ((seen0 and 2) == 0) {
            this.localPath = ""
        } else {
            this.localPath = localPath
        }

        if ((seen0 and 4) == 0) {
            this.status = ValidityStatus.Valid.value
        } else {
            this.status = status
        }

        if ((seen0 and 8) == 0) {
            this.downloadedBytes = 0
        } else {
            this.downloadedBytes = downloadedBytes
        }

        if ((seen0 and 16) == 0) {
            this.downloadStatus = UploadStatus.UNDONE.value
        } else {
            this.downloadStatus = downloadStatus
        }
    }

    constructor()

    companion object {
        @JvmStatic
        fun write(self: ShelfResourceDownloadInfo, out: CompositeEncoder, serialDesc: SerialDescriptor) {
            if (out.shouldEncodeElementDefault(serialDesc, 0) || self.resourceId != "") {
                out.encodeStringElement(serialDesc, 0, self.resourceId)
            }
            if (out.shouldEncodeElementDefault(serialDesc, 1) || self.localPath != "") {
                out.encodeNullableSerializableElement(serialDesc, 1, String.serializer(), self.localPath)
            }
            if (out.shouldEncodeElementDefault(serialDesc, 2) || self.status != ValidityStatus.Valid.value) {
                out.encodeIntElement(serialDesc, 2, self.status)
            }
            if (out.shouldEncodeElementDefault(serialDesc, 3) || self.downloadedBytes != 0L) {
                out.encodeLongElement(serialDesc, 3, self.downloadedBytes)
            }
            if (out.shouldEncodeElementDefault(serialDesc, 4) || self.downloadStatus != UploadStatus.UNDONE.value) {
                out.encodeIntElement(serialDesc, 4, self.downloadStatus)
            }
        }
    }
}
