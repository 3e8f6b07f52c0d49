/*
 * Produces one page of a paged rendition. It finds the page's href and keeps only the decorations
 * whose location equals that href. It then passes them to n8.a_2.a, together with the page's
 * resource state, its URL and the fixed values from the constructor. Six callbacks are kept
 * between calls: each is read with M(), rebuilt from its inputs and written back with j0 when a
 * check reports a change or the slot holds the g1.n_2.a marker. The method returns Unit, so all of
 * its effect goes through those writes and the final call.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.view.ActionMode
import java.util.LinkedHashMap

class RenditionPagerContent(
    @JvmField val state: oz.o_2,
    @JvmField val settings: bz.u_2,
    @JvmField val errorCode: AuthErrorCode,
    @JvmField val backgroundColor: Long,
    @JvmField val resourceConfig: lz.a_2,
    @JvmField val orientation: androidx.compose.foundation.gestures.Orientation,
    @JvmField val direction: androidx.compose.ui.unit.LayoutDirection,
    @JvmField val resourceSettings: pz.l,
    @JvmField val actionModeCallback: ActionMode.Callback,
    @JvmField val inputListener: bz.o_2,
    @JvmField val inputState: lz.e_2,
    @JvmField val scope: kotlinx.coroutines.CoroutineScope,
    @JvmField val listener: RenditionListener,
    @JvmField val observer: RenditionObserver,
    @JvmField val onPageEvent: Function1<*, *>
) : Function4<l0.s, Int, g1.o_2, Int, Unit> {
    override fun invoke(pagerScope: l0.s, page: Int, composer: g1.o_2, changed: Int) {
        // The page number indexes the entries in state.a.c. The entry's href is used both for the
        // decoration filter and, through state.j.a, for the resource URL.
        val href = ((state.a.c as oz.k_2).a.get(page) as oz.j_2).a
        val decorationSource = state.h
        val allDecorations = (decorationSource.b as androidx.compose.runtime.MutableState<*>).value as ow.e_2<*, *>

        // keep only the decorations located in this page's resource
        val filtered: MutableMap<Any?, Any?> = LinkedHashMap(ws.f0_2.G(allDecorations.size))
        // Every key is kept, even with an empty list. Example: key A has items at x and y, and key
        // B has only y. For page x this gives A → [item at x] and B → [].
        for ((key, items) in allDecorations) {
            val list = ArrayList<Any?>()
            for (item in items as Iterable<*>) {
                if (((item as bz.b_2).b as oz.f_2).a() == href) {
                    list.add(item)
                }
            }
            filtered.put(key, list)
        }

        // The map is taken as ow.e_2 if it is one, or built if it is an ow.d_2. Otherwise it is
        // copied into a builder seeded with the empty map from k(). When nothing was filtered,
        // that empty map is used as is.
        val decorations = filtered as? ow.e_2<*, *>
            ?: (filtered as? ow.d_2<*, *>)?.build()
            ?: run {
                val empty: rw.c_2<Any?, Any?> = com.google.android.gms.internal.measurement.l4_2.k()
                if (filtered.isEmpty()) {
                    empty
                } else {
                    val builder = rw.d_2(empty)
                    builder.putAll(filtered)
                    builder.build()
                }
            }

        val resourceState = state.d.get(page) as tz.p_2
        val resourceUrl = state.j.a(href)
        val flag = settings.b
        val sourceState = decorationSource.a as ai.b_2
        val composerImpl = composer as g1.t_2
        val empty = g1.n_2.a

        val stateChanged = composerImpl.g(state)
        // When pageBits exceeds 32, e(page) decides; (changed and 0x30) == 32 alone also counts as
        // a change. Example: changed 0 gives 48, so e(page) runs. Changed 0x20 gives 16, so
        // e(page) is skipped, but the 32 test passes.
        val pageBits = (changed and 0x70) xor 0x30
        val invalid1 = stateChanged or (pageBits > 32 && composerImpl.e(page) || (changed and 0x30) == 32)
        var remembered1 = composerImpl.M()
        if (invalid1 || remembered1 === empty) {
            remembered1 = an.i2_2(state, page, 3)
            composerImpl.j0(remembered1)
        }
        val pageStateCallback = remembered1 as Function1<*, *>

        // Only inputListener and inputState feed this check, so a change of page or state does not
        // rebuild this callback.
        val invalid2 = composerImpl.i(inputListener) or composerImpl.i(inputState)
        var remembered2 = composerImpl.M()
        if (invalid2 || remembered2 === empty) {
            remembered2 = com.stripe.android.ui.core.elements.q_2(25, inputListener, inputState)
            composerImpl.j0(remembered2)
        }
        val inputCallback = remembered2 as Function1<*, *>

        val invalid3 = composerImpl.i(scope) or composerImpl.i(listener) or composerImpl.g(state)
        var remembered3 = composerImpl.M()
        if (invalid3 || remembered3 === empty) {
            remembered3 = b1.b_2(scope, listener, state, 16)
            composerImpl.j0(remembered3)
        }
        val listenerCallback = remembered3 as Function2<*, *, *>

        val invalid4 = composerImpl.i(observer)
        var remembered4 = composerImpl.M()
        if (invalid4 || remembered4 === empty) {
            remembered4 = com.stripe.android.ui.core.elements.c_2(15, observer)
            composerImpl.j0(remembered4)
        }
        val observerCallback = remembered4 as Function1<*, *>

        // These checks are joined with the non-short-circuit or, so each comparison call runs even
        // after an earlier one reports a change.
        val invalid5 = composerImpl.g(state) or
            (pageBits > 32 && composerImpl.e(page) || (changed and 0x30) == 32) or
            composerImpl.e(orientation.ordinal) or
            composerImpl.e(direction.ordinal) or
            composerImpl.g(onPageEvent)
        var remembered5 = composerImpl.M()
        if (invalid5 || remembered5 === empty) {
            remembered5 = RenditionPageCallback(state, page, orientation, direction, onPageEvent, 0)
            composerImpl.j0(remembered5)
        }
        val pageCallback = remembered5 as Function0<*>

        val invalid6 = composerImpl.g(state) or
            (pageBits > 32 && composerImpl.e(page) || (changed and 0x30) == 32) or
            composerImpl.e(orientation.ordinal) or
            composerImpl.e(direction.ordinal) or
            composerImpl.g(onPageEvent)
        var remembered6 = composerImpl.M()
        if (invalid6 || remembered6 === empty) {
            // Same inputs as the callback above; only the last argument, 1 instead of 0, differs.
            remembered6 = RenditionPageCallback(state, page, orientation, direction, onPageEvent, 1)
            composerImpl.j0(remembered6)
        }
        val alternatePageCallback = remembered6 as Function0<*>

        n8.a_2.a(
            resourceState,
            resourceUrl,
            errorCode,
            backgroundColor,
            resourceConfig,
            flag,
            orientation,
            direction,
            resourceSettings,
            sourceState,
            decorations,
            actionModeCallback,
            pageStateCallback,
            inputCallback,
            listenerCallback,
            observerCallback,
            pageCallback,
            alternatePageCallback,
            composerImpl,
            1207960064
        )
    }
}
