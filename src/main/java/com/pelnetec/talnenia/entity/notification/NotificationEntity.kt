/*
 * Holds a serializable, mutable notification summary, plus a companion factory that builds one
 * from nullable inputs by putting in the property defaults.
 */
package com.pelnetec.talnenia.entity.notification

import kotlinx.serialization.Serializable

@Serializable
class NotificationEntity (
    var id: Long = 0,
    var title: String = "",
    var subTitle: String = "",
    var cover: String = "",
    var read: Int = 0,
    var status: Int = 1,
    var type: Int = 0,
    var allowShare: Int = 0,
    var showMethod: Int = 0,
    var lastUpdateTime: Long = 0L,
    var publishedId: Long = 0L
){
    companion object {
        /**
         * Starts from the no-argument constructor, then sets every property; a null title,
         * subTitle or cover becomes an empty string.
         */
        fun mapperNotificationEntity(
            id: Long,
            title: String?,
            subTitle: String?,
            cover: String?,
            type: Int,
            read: Int,
            allowShare: Int,
            showMethod: Int,
            lastUpdateTime: Long?,
            publishedId: Long?,
            status: Int?
        ): NotificationEntity = NotificationEntity().apply {
            this.id = id
            this.title = title ?: ""
            this.subTitle = subTitle ?: ""
            this.cover = cover ?: ""
            this.type = type
            this.read = read
            this.allowShare = allowShare
            this.showMethod = showMethod
            // A null number falls back to the same value as the property default: 0 here and for
            // publishedId, but 1 for status.
            this.lastUpdateTime = lastUpdateTime ?: 0
            this.publishedId = publishedId ?: 0
            this.status = status ?: 1
        }
    }
}
