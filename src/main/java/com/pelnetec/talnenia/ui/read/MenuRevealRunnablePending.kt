package com.pelnetec.talnenia.ui.read

import event.NoteMarkHiddenEvent
import qy.d_2

/** Members of MenuRevealRunnable that nothing in the app calls (no code builds a MenuRevealRunnable); moved out
 * unchanged: they need NoteMarkFragment.showMenu and event.NoteMarkHiddenEvent, which exist nowhere, and a scrambled
 * event bus (qy.d_2). */
// old doc: "Any other index hides the menu and then posts NoteMarkHiddenEvent."
private class MenuRevealRunnablePending(val index: Int, val fragment: NoteMarkFragment) {
    fun run() {
        when (index) {
            else -> {
                fragment.showMenu(false, false)
                d_2.b().f(NoteMarkHiddenEvent())
            }
        }
    }
}
