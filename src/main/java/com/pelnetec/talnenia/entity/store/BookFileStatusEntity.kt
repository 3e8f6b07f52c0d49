/*
 * Serializable status of a resource's files plus a sync key.
 */
package com.pelnetec.talnenia.entity.store

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class BookFileStatusEntity {

    /**
     * Encoded and decoded under the JSON key "files", not the property name.
     */
    @SerialName("files")
    var fileList: ArrayList<FileEntity> = ArrayList()
    var resourceId: String = ""
    var syncKey: Long = 0
}
