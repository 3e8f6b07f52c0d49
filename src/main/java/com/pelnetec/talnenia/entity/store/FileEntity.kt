/*
 * Serializable file record, filled either by deserialization or by copying from a UserFileInfo.
 */
package com.pelnetec.talnenia.entity.store

import app.library.UserFileInfo
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class FileEntity() {
    var resourceId: String = ""
    var actualFileSize: Long = 0L
    /**
     * Read and written under the key downloadFileSize, not fileSize.
     */
    @SerialName("downloadFileSize")
    var fileSize: Long = 0L
    var fileFormatVersion: Int = 0
    var fileId: String = ""
    var fileName: String = ""
    var fileType: String = ""
    var md5: String = ""
    var trial: Long? = 0L

    /**
     * Copies fields from data and turns a null name, type or md5 into an empty string; trial is
     * copied as-is and may be null, while fileSize is not copied and stays 0.
     */
    constructor(data: UserFileInfo):this(){
        fileId = data.fileId
        resourceId = data.resourceId
        fileName = data.fileName?:""
        fileType = data.fileType?:""
        trial = data.trial
        md5 = data.md5?:""
        fileFormatVersion = data.fileFormatVersion
        actualFileSize = data.actualFileSize
    }
}
