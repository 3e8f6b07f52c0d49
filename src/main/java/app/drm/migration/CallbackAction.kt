/*
 * Bundles three unrelated callbacks into one Function1, chosen by kind, that share one mutable Ref
 * cell: kind 0 stores a download failure in the cell, kind 3 reads the cell as a Bundle to test
 * for a key, and kind 4 reads it as a reporter to log a throwable. Every other kind throws
 * IllegalArgumentException.
 */
package app.drm.migration

import android.os.Bundle
import app.analytics.OnceReporter
import app.analytics.SharedCacheHolder
import app.callbacks.ActionDispatcher2
import app.diagnostics2.ResultKind
import app.network2.ErrorWrapper
import com.pelnetec.talnenia.tools.download.DrmV2DownloadFailure
import kotlin.jvm.internal.Ref

class CallbackAction(
    private val ref: Ref.ObjectRef<Any?>,
    private val kind: Int,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            ref.element = p1 as DrmV2DownloadFailure
            Unit
        }

        3 -> {
            val key = p1 as String
            val value = ref.element
            // Yields true when the cell is still null or the Bundle lacks the key, so before
            // anything is stored every key counts as missing.
            if (value != null && (value as Bundle).containsKey(key)) {
                false
            } else {
                true
            }
        }

        4 -> {
            val e = p1 as Throwable
            val shared = SharedCacheHolder.cacheFactory
            val reporter = ref.element as OnceReporter?

            reporter?.report(
                ResultKind.FAILURE,
                ErrorWrapper.buildErrorTag(e),
                { ActionDispatcher2(14, shared).invoke(this) },
            )
            Unit
        }

        else -> throw IllegalArgumentException("Unknown CallbackAction kind: $kind")
    }
}
