/**
 * Branches of ReaderBackCallback that nothing in the app calls; moved out unchanged: they need aj.f_2 and n6.z_2
 * (obfuscated library back-handler internals that exist nowhere). The `ReaderBackCallback(...)` calls
 * (BookCatalogFragment2, ReadiumReaderActivity) use kinds 0 and 1.
 */
package com.pelnetec.talnenia.ui.read

import androidx.activity.BackEventCompat

private class ReaderBackCallbackPending(val kind: Int, val target: Any) {
    // handleOnBackPressed
    fun handleOnBackPressed() {
        when (kind) {
            3 -> (target as aj.f_2).z()
            else -> (target as n6.z_2).b()
        }
    }

    // handleOnBackStarted
    fun handleOnBackStarted(backEvent: BackEventCompat) {
        when (kind) {
            3 -> (target as aj.f_2).B()
        }
    }

    // handleOnBackProgressed
    fun handleOnBackProgressed(backEvent: BackEventCompat) {
        when (kind) {
            3 -> (target as aj.f_2).A(backEvent)
        }
    }

    // handleOnBackCancelled
    fun handleOnBackCancelled() {
        when (kind) {
            3 -> (target as aj.f_2).y()
        }
    }
}
