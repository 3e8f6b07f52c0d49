/*
 * Carries one upgrade version record under explicit JSON keys; every field has a default, so keys
 * missing from the input still decode.
 */
package com.pelnetec.talnenia.entity

import io.ktor.util.date.getTimeMillis
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class UpgradeEntity {
    @SerialName("appKey")
    var appKey: String = ""
    @SerialName("fileId")
    var fileId: String = ""
    @SerialName("isUrl")
    var isUrl: Int = 0
    @SerialName("filePath")
    var filePath: String? = ""
    /**
     * Defaults to the current epoch in milliseconds, while Token's createTime uses seconds.
     */
    @SerialName("lastUpdateTime")
    var lastUpdateTime: Long = getTimeMillis()
    @SerialName("status")
    var status: Int = 0
    @SerialName("versionCode")
    var versionCode: Int = 0
    @SerialName("versionDescription")
    var versionDescription: String = ""
    @SerialName("versionId")
    var versionId: Long = 0
    @SerialName("versionName")
    var versionName: String? = "1.00"
    @SerialName("updateType")
    var updateType: Int = 0

    /**
     * Joins name and code with a hyphen, giving "1.00-0" for defaults; a null versionName prints
     * as "null".
     */
    fun getUpgradeInfo() =  "$versionName-$versionCode"
}
