/*
 * Mutable serializable record whose consumer name defaults to empty and whose device limit
 * defaults to 1.
 */
package com.pelnetec.talnenia.entity

import kotlinx.serialization.Serializable

/**
 * @property deviceLimit 设备数量上限
 */
@Serializable
class DeviceCountEntity {
    var consumerName: String = ""
    var deviceLimit: Int = 1
}
