package app.callbacks

import bible.BibleContent
import kotlin.jvm.functions.Function4
import app.library.CopySuffix
import app.library.PageInfo
import app.library.ReadProgressRequestSnapshot
import app.library.ShelfArchiveForSyncMerge

/**
 * Selector values 6 to 9 pick a branch (0 to 5 are in ArgumentFactoryPending.kt); any other value falls
 * through to the last one.
 */
class ArgumentFactory(val paymentSheetScreenContent: Int) : Function4<Any?, Any?, Any?, Any?, Any?> {

    /**
     * Each cast throws ClassCastException if its argument has the wrong type, and only p4 in the
     * last branch may be null.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        return when (paymentSheetScreenContent) {
            // The order differs from the parameters here: p3 is passed second and p2 third.
            6 -> BibleContent(p1 as Long, p3 as Int, p2 as String, p4 as String)
            // The arguments are the row's columns in order: resourceId, localRevision, uploadStatus, syncKey.
            7 -> ReadProgressRequestSnapshot(resourceId = p1 as String, localRevision = p2 as Long, uploadStatus = p3 as Int, syncKey = p4 as Long)
            // Reversed order here: p4 first, then p3, p1, p2.
            8 -> PageInfo(p4 as Long, p3 as Int, p1 as String, p2 as String)
            9 -> CopySuffix(p1 as String, p2 as String, p3 as String, p4 as String)
            else -> ShelfArchiveForSyncMerge(p1 as String, p2 as Int, p3 as Long, p4 as Int?)
        }
    }
}
