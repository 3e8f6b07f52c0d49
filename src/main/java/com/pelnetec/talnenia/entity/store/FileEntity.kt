package com.pelnetec.talnenia.entity.store

import com.microsoft.clarity.ub.s
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class FileEntity() {
    var resourceId: String = ""
    var actualFileSize: Long = 0L
    /**
     * The JSON key is downloadFileSize, so renaming this property leaves the wire name unchanged.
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
     * Null name, type and md5 from data become empty strings.
     */
    constructor(data: s):this(){
        fileId = data.c()
        resourceId = data.h()
        fileName = data.d()?:""
        fileType = data.f()?:""
        trial = data.i()
        md5 = data.g()?:""
        fileFormatVersion = data.b()
        actualFileSize = data.a()
    }
}
