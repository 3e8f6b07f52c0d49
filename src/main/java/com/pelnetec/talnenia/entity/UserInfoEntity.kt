/*
 * Carries a user's profile, contact, location and linked-account fields as a kotlinx.serialization
 * model whose properties default to null, except nickname.
 */
package com.pelnetec.talnenia.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class UserInfoEntity {
    @SerialName("addressDetail")
    var addressDetail: String? = null

    @SerialName("ageRange")
    var ageRange: String? = null

    @SerialName("avatarPath")
    var avatarPath: String? = null

    @SerialName("city")
    var city: String? = null

    @SerialName("convertTime")
    var convertTime: String? = null

    @SerialName("country")
    var country: String? = null

    /**
     * createTime and lastUpdateTime are typed Int, while convertTime is a String, so a JSON number
     * outside Int range fails decoding.
     */
    @SerialName("createTime")
    var createTime: Int? = null

    @SerialName("email")
    var email: String? = null

    @SerialName("gender")
    var gender: String? = null

    @SerialName("lastUpdateTime")
    var lastUpdateTime: Int? = null

    @SerialName("mobile")
    var mobile: String? = null

    /**
     * When the key is absent from input, the empty-string default is kept rather than null, though
     * an explicit JSON null still sets null.
     */
    @SerialName("nickname")
    var nickname: String? = ""

    @SerialName("province")
    var province: String? = null

    @SerialName("registerAppKey")
    var registerAppKey: String? = null

    @SerialName("userId")
    var userId: String? = null

    @SerialName("userName")
    var userName: String? = null

    /**
     * Both the list and its elements are nullable, so an array holding null entries decodes
     * without error.
     */
    @SerialName("bindInfoList")
    var bindInfoList: ArrayList<BindInfo?>? = null
}
