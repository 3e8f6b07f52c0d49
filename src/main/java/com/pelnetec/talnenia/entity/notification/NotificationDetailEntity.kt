/*
 * Holds the full detail of one notification for kotlinx serialization; every property has a
 * default, so absent keys decode to empty or zero (showMethod to 2).
 */
package com.pelnetec.talnenia.entity.notification

import kotlinx.serialization.Serializable

@Serializable
class NotificationDetailEntity (
    var id: Long = 0,
    var title: String = "",
    var subTitle: String = "",
    var content: String = "",
    var url: String = "",
    var allowShare: Int = 0,
    var dialogContent: String = "",
    var showMethod: Int = 2, // default 2
    var type: Int = 0
)
