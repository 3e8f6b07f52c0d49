/*
 * Serializable record of one server: id, title, key, and creation and last-update times.
 */
package com.pelnetec.talnenia.entity.apiServer

import kotlinx.serialization.Serializable

@Serializable
data class SpeedUpServerEntity(
    val serverId: Long,
    val title: String,
    val key: String,
    val createTime: Long,
    val lastUpdateTime: Long
)
