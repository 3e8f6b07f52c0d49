/*
 * Serializable notification status holding an unread count and an integer type, both zero by
 * default.
 */
package com.pelnetec.talnenia.entity.notification

import kotlinx.serialization.Serializable

@Serializable
class NotificationStatusEntity {
    var unreadCount: Int = 0
    var type: Int = 0
}
