/*
 * Describes or matches positions relative to the fixed locator, with key choosing the behaviour:
 * key 0 writes its href, progression and a flag for non-empty highlight text into the given
 * mutable map, and any other key casts the argument to a Locator and returns a Boolean match.
 */
package com.pelnetec.talnenia.ui.reader.readium

import direction.Locator
import kotlin.math.abs

class LocatorEventMapper(
    val readerFixed: Locator,
    val key: Int,
) : Function1<Any?, Any?> {
    public override fun invoke(param: Any?): Any? {
        when (key) {
            0 -> {
                val pane = param as MutableMap<String, Any?>
                pane["href"] = readerFixed.href.toString()
                pane["n_progression"] = readerFixed.locations.progression
                val anchor = readerFixed.text.highlight
                pane["b_text_anchor"] = !anchor.isNullOrEmpty()
                return Unit
            }
        }
        // Same href and (finite) progressions within tolerance
        val candidate = param as Locator
        val candidateHref = candidate.href.toString()
        val candidateProgression = candidate.locations.progression
        val readerFixedHref = readerFixed.href.toString()
        val readerFixedProgression = readerFixed.locations.progression
        // Hrefs are compared as strings; for example, progressions 0.5 and 0.5000008 match, but
        // 0.5 and 0.50001 do not.
        return candidateHref == readerFixedHref
            && candidateProgression != null
            && readerFixedProgression != null
            && candidateProgression.isFinite()
            && readerFixedProgression.isFinite()
            && abs(candidateProgression - readerFixedProgression) <= 0.000001
    }

}
