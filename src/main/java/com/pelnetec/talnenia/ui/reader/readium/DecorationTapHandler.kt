/*
 * Turns a tap on a note decoration into a call to the reader activity and reports whether the tap
 * was handled.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.navigator.DecorationActivatedEvent

/** Routes taps on note decorations to [ReadiumReaderActivity]. */
class DecorationTapHandler(
    val readerActivity: ReadiumReaderActivity,
) {
    fun onDecorationActivated(event: DecorationActivatedEvent): Boolean {
        val groupName = event.group
        val decoration = event.decoration
        // Only two groups are accepted. A "wd-notes" id is used whole, and a "wd-note-flags" id
        // must start with "note-flag:". Any other group gives null.
        val rawDecorationId = decoration.id.takeIf { groupName == "wd-notes" }
            ?: decoration.id.takeIf { groupName == "wd-note-flags" && it.startsWith("note-flag:") }
        val decisionFileId = rawDecorationId?.let { id ->
            when {
                // Example: "note-flag:42" gives "42", while a bare "note-flag:" gives null.
                groupName == "wd-note-flags" -> id.removePrefix("note-flag:").takeIf(String::isNotEmpty)
                else -> id
            }
        }

        // A null or empty id reports the tap as not handled, and the activity is not called.
        if (decisionFileId.isNullOrEmpty()) {
            return false
        }

        readerActivity.onNoteDecorationTapped(
            decisionFileId,
            event.rect,
            event.point,
            decoration.locator.href.toString(),
        )
        return true
    }
}
