package app.callbacks

import app.callbacks.x1_2

/**
 * Tag 0 of BookActionCoroutine (the text-field selection copy to the clipboard), which nothing in the app builds;
 * moved out unchanged: it is a copy of Compose's text-field selection internals (x1_2, f3, bc, p0, v2, g0).
 */
private class BookActionCoroutinePending(val captured: Any, val flag: Boolean, val tag: Int) {
    suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
        when (tag) {
            0 -> {
                val manager = captured as x1_2
                var selectedText: f3.h_2? = null
                if (!f3.s0_2.c(manager.n().b)) {
                    selectedText = bc.a_2.n(manager.n())
                    // With flag set, the value is replaced with one built from end, end, and q is
                    // reset to None before the copy.
                    if (flag) {
                        val end = f3.s0_2.e(manager.n().b)
                        val value = x1_2.e(manager.n().a, f3.j0_2.b(end, end))
                        manager.c.invoke(value)
                        manager.q(p0.f0_2.None)
                    }
                }
                // selectedText stays null when the first check fails, and then nothing is copied.
                if (selectedText == null) return
                val clipboard = manager.h
                if (clipboard != null) {
                    (clipboard as v2.h_2).a(g0.c_2.a(selectedText))
                }
            }
        }
    }
}
