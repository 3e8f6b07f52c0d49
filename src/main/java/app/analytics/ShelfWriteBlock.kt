/*
 * Bundles two ints and three untyped slots into one function object whose invoke either fills an
 * analytics property map or, for kind 2, places a layout child. Each public constructor fixes the
 * kind and decides what the slots phase, layer and chromeTransition hold, and invoke casts them
 * back by kind. Because the primary constructor is private, the kind always matches the slot
 * types. Width and height carry a different meaning for each kind.
 */
package app.analytics

import components.EventPropertyBuilder
import kotlin.jvm.internal.Ref
import app.tts.TtsPageTextSnapshot

/** Shared function body; [kind] selects which of the actions runs. */
class ShelfWriteBlock private constructor(
    val kind: Int,
    val phase: Any?,
    val layer: Any?,
    val width: Int,
    val height: Int,
    val chromeTransition: Any?,
) : Function1<Any?, Any?> {

    /**
     * Kind 0 puts strings in phase and layer and a nullable boolean in chromeTransition.
     */
    constructor(width: Int, height: Int, chromeTransition: Boolean?, phase: String?, layer: String?) : this(
        kind = 0,
        phase = phase,
        layer = layer,
        width = width,
        height = height,
        chromeTransition = chromeTransition
    )

    /**
     * Kind 1 keeps the Ref holders themselves, so invoke reads their element values as they are
     * when it runs, not when the object was built.
     */
    constructor(width: Int, height: Int, resolved: Ref.ObjectRef<*>, legacyLen: Ref.IntRef, locator: i00.y_2) : this(
        kind = 1,
        phase = resolved,
        layer = legacyLen,
        width = width,
        height = height,
        chromeTransition = locator
    )

    /**
     * Kind 3 stores the snapshot in chromeTransition and the model and hash strings in phase and
     * layer.
     */
    constructor(text: TtsPageTextSnapshot?, model: String?, hash: String?, width: Int, height: Int) : this(
        kind = 3,
        phase = model,
        layer = hash,
        width = width,
        height = height,
        chromeTransition = text
    )

    constructor(node: h0.c2_2, width: Int, placeable: s2.p1_2, height: Int, measureScope: s2.b1_2) : this(
        kind = 2,
        phase = node,
        layer = placeable,
        width = width,
        height = height,
        chromeTransition = measureScope
    )

    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val map = p1 as MutableMap<String, Any?>
                // e_phase is written even when null, while b_chrome_transition and e_layer are
                // added only when present.
                map["e_phase"] = phase as String?
                map["n_width"] = width
                map["n_height"] = height
                (chromeTransition as Boolean?)?.let { map["b_chrome_transition"] = it }
                (layer as String?)?.let { map["e_layer"] = it }
            }
            1 -> {
                val obj = phase as Ref.ObjectRef<*>
                val pwInt = layer as Ref.IntRef
                val locString = chromeTransition as i00.y_2
                val map = p1 as MutableMap<String, Any?>
                // A null resolved value reports n_resolved as -1 and n_resolve_delta as 0;
                // otherwise the delta is resolved minus the stored width, e.g. 150 - 120 = 30.
                val resolved = obj.element as Int?
                val legacyLen = pwInt.element
                val text = locString.e
                // Missing text fields count as length zero, so b_text_anchor is true only when
                // text.b is non-empty.
                val quoteLen = text.b?.length ?: 0
                val beforeLen = text.a?.length ?: 0
                var progression: Number? = locString.d.b
                var progressionPermille = -1
                // NaN and infinite progressions are reported as -1
                if (progression != null && !(Math.abs(progression.toDouble()) <= Double.MAX_VALUE)) {
                    progression = null
                }
                if (progression != null) {
                    // The value is scaled to thousandths and rounded, e.g. 0.4567 gives 457.
                    progressionPermille = Math.round(progression.toDouble() * 1000.0).toInt()
                }
                map.putAll(
                    mapOf(
                        Pair("n_stored", width),
                        Pair("n_stored_end", height),
                        Pair("n_resolved", resolved ?: -1),
                        Pair("n_resolve_delta", if (resolved != null) resolved - width else 0),
                        Pair("n_legacy_len", legacyLen),
                        Pair("b_text_anchor", quoteLen > 0),
                        Pair("n_quote_len", quoteLen),
                        Pair("n_before_len", beforeLen),
                        Pair("n_progression_pm", progressionPermille)
                    )
                )
            }
            2 -> {
                val node = phase as h0.c2_2
                val placeable = layer as s2.p1_2
                val measureScope: s2.z_2 = chromeTransition as s2.b1_2
                val placementScope = p1 as s2.o1_2
                val alignment = node.q
                // Leftover space: width 100 with placeable.a 60 gives x 40, and height 50 with
                // placeable.b 20 gives y 30. The low half is masked so that a negative y, whose
                // sign extension sets every upper bit, cannot overwrite x.
                val offsetX = width - placeable.a
                // x in the high 32 bits, y in the low 32 bits
                val packedSize = ((height - placeable.b).toLong() and 0xffffffffL) or (offsetX.toLong() shl 32)
                // The alignment receives the packed leftover size and the layout direction, and
                // the .a of its result goes to s2.o1_2.l with the scope and placeable.
                s2.o1_2.l(
                    placementScope,
                    placeable,
                    (alignment.invoke(s3.m(packedSize), measureScope.layoutDirection) as s3.k_2).a
                )
            }
            else -> {
                // Reached for kind 3. Properties come from the snapshot's originalText when a
                // snapshot exists and from model otherwise, with hash passed in both cases.
                val text = chromeTransition as TtsPageTextSnapshot?
                val model = phase as String?
                val hash = layer as String?
                val textMap = p1 as MutableMap<String, Any?>
                val eventMap = EventPropertyBuilder.eventProperties(if (text != null) text.originalText else model, hash)
                textMap.putAll(eventMap)
                textMap["n_chapter"] = width
                textMap["n_consumed_prefix"] = height
                // True means originalText was used rather than model.
                textMap["b_fixed"] = text != null
            }
        }
        return Unit
    }
}
