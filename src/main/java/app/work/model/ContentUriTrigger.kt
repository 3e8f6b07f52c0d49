/*
 * Pairs a Uri with a triggersDescendants flag and gives value equality over both fields. Equal
 * pairs therefore collapse to one entry in the Set that Constraints holds and compares.
 */
package app.work.model

import android.net.Uri

class ContentUriTrigger(
    val triggersDescendants: Boolean,
    val uri: Uri
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ContentUriTrigger
        if (uri != other.uri) return false
        return triggersDescendants == other.triggersDescendants
    }

    override fun hashCode(): Int {
        var result = uri.hashCode()
        result = 31 * result + triggersDescendants.hashCode()
        return result
    }
}
