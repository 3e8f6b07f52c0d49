package app.callbacks

import app.diagnostics2.AppStateTracker
import app.lazylist.LazyListOwner
import app.lazylist.ScrollRequest
import app.text.TextLayout

/** Members of DispatchFunction0 that nothing in the app calls (no DispatchFunction0 is built with kinds 0, 2 or 4 and
 * up; the secondary constructor for kind 2 has no caller); moved out unchanged: kind 0 and kind 2 are copies of
 * Compose text-layout and lazy-list internals (TextLayout, LazyListOwner, ScrollRequest), and kinds 4 and up need
 * AppStateTracker.isActive() and finish(); none of these exist. (Kind 3, the STUN request, is back in
 * DispatchFunction0: app.net.StunClient runs it.) */
private class DispatchFunction0Pending(val value: Any?, val number: Int, val kind: Int) {
    fun invoke(): Any? {
        when (kind) {
            0 -> {
                // Returns the index of the line containing offset number; layoutResult must be a
                // TextLayout.
                return ((this.value as TextLayoutOwner).layoutResult as TextLayout).paragraphs.lineForOffset(this.number)
            }
            2 -> {
                // The second argument is fixed at 0.
                return ScrollRequest(
                    this.number,
                    0,
                    this.value as LazyListOwner
                )
            }
            else -> {
                // Finishes only while active and only for the generation this callback was created
                // with. A callback from an older generation does nothing.
                if ((this.value as AppStateTracker).isActive() && (this.value as AppStateTracker).generation == this.number) {
                    (this.value as AppStateTracker).finish()
                }
                return kotlin.Unit
            }
        }
    }

    constructor(number: Int, owner: LazyListOwner) : this(owner, number, 2)
}
