package app.htmltheme

import com.pelnetec.talnenia.entity.notification.NotificationEntity

/** The key of a shown notification: its id and its publish id, so a republished notice counts as new. */
object MessageIds {

    @JvmStatic
    fun idOf(notification: NotificationEntity): String = "${notification.id}_${notification.publishedId}"
}
