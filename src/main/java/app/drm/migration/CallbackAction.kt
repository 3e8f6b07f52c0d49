package app.drm.migration

import android.os.Bundle
import app.analytics.OnceReporter
import app.analytics.SharedCacheHolder
import app.callbacks.CallbackDispatcher
import app.diagnostics2.ResultKind
import app.network2.ErrorWrapper
import app.response.ResponseWrapper
import com.stripe.android.uicore.text.MiddleEllipsisTextKt
import com.pelnetec.talnenia.tools.download.DrmV2DownloadFailure
import kotlin.jvm.internal.Ref
import u2.a2_2
import u2.b2_2

/**
 * Every kind reads or writes the one shared ref.
 */
class CallbackAction(
    private val ref: Ref.ObjectRef<Any?>,
    private val kind: Int,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            // Overwrites any earlier failure, so only the last one is kept.
            ref.element = p1 as DrmV2DownloadFailure
            Unit
        }

        1 -> MiddleEllipsisTextKt.d(ref, p1 as f3.p0_2)

        2 -> {
            val node = p1 as b2_2
            val prefetchState = (node as k0.l1_2).o

            // The list is created on the first node and appended to after that.
            var nodes = ref.element as MutableList<Any?>?
            if (nodes != null) {
                nodes.add(prefetchState)
            } else {
                nodes = mutableListOf<Any?>(prefetchState)
            }
            ref.element = nodes

            // Child nodes are not visited.
            a2_2.SkipSubtreeAndContinueTraversal
        }

        3 -> {
            val key = p1 as String
            val value = ref.element
            // Returns false only when a bundle exists and already has the key.
            if (value != null && (value as Bundle).containsKey(key)) {
                false
            } else {
                true
            }
        }

        4 -> {
            val e = p1 as Throwable
            val shared = SharedCacheHolder.cacheFactory
            // With no reporter, the failure is dropped.
            val reporter = ref.element as OnceReporter?

            reporter?.report(
                ResultKind.FAILURE,
                ErrorWrapper.wrap(e),
                CallbackDispatcher(14, shared),
            )
            Unit
        }

        else -> {
            ref.element = p1 as ResponseWrapper
            Unit
        }
    }
}
