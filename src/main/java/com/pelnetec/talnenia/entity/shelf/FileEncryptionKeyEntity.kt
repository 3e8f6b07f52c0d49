/*
 * Serializable pair of a file's ID and its key string, both empty by default.
 */
package com.pelnetec.talnenia.entity.shelf

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// 记录文件对应的加密信息
@Serializable
class FileEncryptionKeyEntity {
    @SerialName("fileId")
    var fileId: String = ""  // 文件ID

    @SerialName("key")
    var key: String = ""  // 文件密钥
}
