/*
 * Read state of a notification as an integer, 0 for unread and 1 for read.
 */
package com.pelnetec.talnenia.constants

enum class NotificationReadStatus(val status: Int) {
    UNREAD(0), READ(1)
}
