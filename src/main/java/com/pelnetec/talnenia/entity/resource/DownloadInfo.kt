/*
 * Mutable serializable file-download record whose strings default to empty and numbers to zero, so
 * fields absent from input keep those defaults.
 */
package com.pelnetec.talnenia.entity.resource

import kotlinx.serialization.Serializable

@Serializable
class DownloadInfo {
    var fileId: String = ""
    var fileType: String = ""
    var fileDir: String = ""
    var actualFileName: String = ""
    var fileName: String = ""
    var md5: String = ""
    var downloadSize: Long = 0
    var fileSize: Long = 0
    var fileFormatVersion: Int = 0
}
