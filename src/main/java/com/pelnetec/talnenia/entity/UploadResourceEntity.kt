/*
 * Holds a client archive id and its resource info list as a kotlinx.serialization model, with an
 * empty string and an empty list as defaults.
 */
package com.pelnetec.talnenia.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class UploadResourceEntity {
    @SerialName("clientArchiveId")
    var clientArchiveId: String? = ""

    @SerialName("resourceInfoList")
    var resourceInfoList: ArrayList<ResourceInfoEntity>? = ArrayList()
}
