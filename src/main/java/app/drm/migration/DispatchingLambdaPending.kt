package app.drm.migration

import app.tts2.Placement
import com.stripe.android.link.ui.wallet.`PaymentDetailsKt$PaymentDetailsListItem$1`
import com.stripe.android.uicore.elements.OTPElement
import com.stripe.android.uicore.elements.OTPElementUIKt
import io.github.zentelin.krdb.internal.interop.LongPointerWrapper
import io.github.zentelin.krdb.internal.interop.realm_value_t
import io.github.zentelin.krdb.internal.interop.realmcJNI
import s2.b1_2
import s2.o1_2
import s2.p1_2

/** Members of DispatchingLambda that nothing in the app calls; moved out unchanged: they need Stripe's, Compose's and the realm interop library's internals. */
private class DispatchingLambdaPending private constructor(
    private val kind: Int,
    private val count: Int,
    private val primary: Any?,
    private val secondary: Any?,
    private val lookup: Any?,
    private val detail: Any?,
) : (Any?) -> Any? {
    constructor(primary: f7.c_2, secondary: wq.a_2, lookup: Map<*, *>, count: Int, detail: ai.b_2, kind: Int) : this(kind, count, primary, secondary, lookup, detail)
    constructor(primary: p1_2, count: Int, secondary: p1_2, lookup: Any?, detail: p1_2, kind: Int) : this(kind, count, primary, secondary, lookup, detail)

    override fun invoke(o: Any?): Any? {
        when (kind) {
            1 -> return `PaymentDetailsKt$PaymentDetailsListItem$1`.a(primary as p1_2, count, secondary as p1_2, lookup as p1_2, detail as p1_2, o as o1_2)
            2 -> return OTPElementUIKt.f(primary as String, secondary as OTPElement, count, lookup as androidx.compose.runtime.MutableState<Any?>, detail as z1.m, o as String)
            3 -> {
                val top = primary as p1_2
                val width = count
                val middle = secondary as p1_2
                val placement = lookup as Placement
                val bottom = detail as p1_2
                val scope = o as o1_2
                // Each child is centred horizontally at (width - childWidth) / 2, so width 400 and
                // child 300 give x = 50. Integer division rounds down, and a child wider than
                // width gets a negative x.
                o1_2.m(scope, top, (width - top.a) / 2, 0)
                o1_2.m(scope, middle, (width - middle.a) / 2, placement.titleTop)
                o1_2.m(scope, bottom, (width - bottom.a) / 2, placement.controlsTop)
                return Unit
            }
            4 -> {
                val placeables = primary as Array<p1_2>
                val spec = secondary as h0.v_2
                val width = count
                val measureScope = lookup as b1_2
                val offsets = detail as IntArray
                val scope = o as o1_2
                var index = 0
                var position = 0
                val length = placeables.size
                // offsets is read in step with placeables, so it must be at least as long or the
                // loop throws ArrayIndexOutOfBoundsException.
                while (index < length) {
                    val placeable = placeables[index]
                    val next = position + 1
                    val parentData = placeable.D()
                    val holder = parentData as? h0.n1_2
                    var alignment: h0.c_2? = null
                    val layoutDirection: androidx.compose.ui.unit.LayoutDirection = measureScope.layoutDirection
                    if (holder != null) {
                        alignment = holder.c
                    }
                    // A per-child alignment from parent data wins. Otherwise the horizontal
                    // alignment from spec is used.
                    val x: Int = if (alignment != null) alignment.h(width, placeable.a, layoutDirection) else (spec.b as u1.g_2).a(placeable.a, width, layoutDirection)
                    o1_2.k(scope, placeable, x, offsets[position])
                    index++
                    position = next
                }
                return Unit
            }
            5 -> {
                val operator = primary as f7.c_2
                val policy = secondary as wq.a_2
                val cache = lookup as MutableMap<String, Any?>
                val index = count
                val allocator = detail as ai.b_2
                val value = o as kr.d_2
                val flag = operator.a
                var item: kr.a_2
                // operator.a selects the class the value is converted to before import.
                if (flag) {
                    val type = xq.a_2::class
                    item = (value as zq.f0_2).k(type)
                } else {
                    val type = kr.h_2::class
                    item = (value as zq.f0_2).k(type)
                }
                val reference = operator.c as yb.b_2
                val owner = operator.d as zq.d1_2
                var objectReference: zq.c1_2? = st.g0_2.t(item)
                // An object that is already managed must belong to this owner, or require throws
                // IllegalArgumentException. Unmanaged objects are copied in first.
                if (objectReference != null) {
                    require(objectReference.c == owner) { "Cannot import an outdated object. Use findLatest(object) to find an\nup-to-date version of the object in the given context before importing\nit." }
                } else {
                    item = zq.k1_2.a(reference, owner.m(), item, policy, cache)
                }
                // Looked up again because the import may return a different item.
                objectReference = st.g0_2.t(item)
                val list = operator.e as LongPointerWrapper
                val transport: realm_value_t = allocator.F(objectReference)
                val pointer = list.`getPtr$cinterop_release`()
                io.github.zentelin.krdb.internal.interop.p0_2.a
                // Inserts at index, shifting later elements. The last branch replaces the element
                // at index instead.
                realmcJNI.realm_list_insert(pointer, index.toLong(), transport.a, transport)
                return Unit
            }
            else -> {
                val operator = primary as f7.c_2
                val policy = secondary as wq.a_2
                val cache = lookup as LinkedHashMap<String, Any?>
                val index = count
                val allocator = detail as ai.b_2
                val value = o as kr.d_2
                val type = kr.a_2::class
                var item: kr.a_2 = (value as zq.f0_2).k(type)
                val reference = operator.c as yb.b_2
                val owner = operator.d as zq.d1_2
                var objectReference: zq.c1_2? = st.g0_2.t(item)
                if (objectReference != null) {
                    require(objectReference.c == owner) { "Cannot import an outdated object. Use findLatest(object) to find an\nup-to-date version of the object in the given context before importing\nit." }
                } else {
                    item = zq.k1_2.a(reference, owner.m(), item, policy, cache)
                }
                objectReference = st.g0_2.t(item)
                val list = operator.e as LongPointerWrapper
                val transport: realm_value_t = allocator.F(objectReference)
                val pointer = list.`getPtr$cinterop_release`()
                io.github.zentelin.krdb.internal.interop.p0_2.a
                realmcJNI.realm_list_set(pointer, index.toLong(), transport.a, transport)
                return Unit
            }
        }
    }
}
