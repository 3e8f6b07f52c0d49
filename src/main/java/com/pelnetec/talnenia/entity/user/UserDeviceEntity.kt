/*
 * Serializable mutable record of a user's device; every field has a default, so decoded input may
 * omit any of them.
 */
package com.pelnetec.talnenia.entity.user

import kotlinx.serialization.Serializable

@Serializable
class UserDeviceEntity {
    var id: Long = 0
    var appVersion: String? = ""
    var consumerId: String? = ""
    var createTime: Long = 0
    var deviceId: String? = ""
    var deviceModel: String? = ""
    var deviceName: String? = ""
    /**
     * Nullable, unlike createTime, so this can hold null.
     */
    var lastUpdateTime: Long? = 0
    var osName: String? = ""
    var osVersion: String? = ""
    var patchId: Int = 0
    var status: Int = 0
    var userId: String? = ""
}
