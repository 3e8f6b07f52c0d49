package app.drm.migration

import app.response.ResponseWrapper
import com.stripe.android.uicore.text.MiddleEllipsisTextKt
import kotlin.jvm.internal.Ref
import u2.a2_2
import u2.b2_2

/**
 * Roles of CallbackAction that nothing in the app builds (the only constructor call, in RecommendWidgetViewHolder,
 * uses kind 4); moved out unchanged: kinds 1 and 2 copy Stripe uicore's / Compose's lazy-layout internals
 * (MiddleEllipsisTextKt, f3.p0_2, k0.l1_2, u2.a2_2/b2_2), and the last (else) role needs app.response.ResponseWrapper,
 * which exists nowhere.
 */
private class CallbackActionPending(
    private val ref: Ref.ObjectRef<Any?>,
    private val kind: Int,
) {
    fun invoke(p1: Any?): Any? = when (kind) {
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

        else -> {
            ref.element = p1 as ResponseWrapper
            Unit
        }
    }
}
