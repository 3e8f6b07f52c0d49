package com.pelnetec.talnenia.ui.reader.readium

import com.pelnetec.talnenia.ui.user.NoteEditActivity
import java.lang.ref.WeakReference

/**
 * Callback holding its owner weakly. Types 0 and 1 remove the received response from the owner's
 * list under the owner's lock; any other type finishes the [NoteEditActivity] unless it is already
 * finishing or destroyed.
 */
internal class WeakRefHandler(private val ref: WeakReference<*>, private val type: Int) :
    (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (type) {
            0 -> {
                val response = value as ResourceResponse2
                // A collected owner has no list left to clean, so nothing is done.
                val owner = ref.get() as AvailabilityStatus? ?: return
                // Locks on the owner, the same monitor that guards its pending list.
                synchronized(owner) { owner.pendingResponses.remove(response) }
            }

            1 -> {
                val response = value as PageSnapshotRequest
                val owner = ref.get() as OfflineResourceLoader? ?: return
                synchronized(owner) { owner.openResponses.remove(response) }
            }

            else -> {
                val activity = ref.get() as NoteEditActivity? ?: return
                // Skips finish on an activity already finishing or destroyed.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    activity.finish()
                }
            }
        }
    }
}
