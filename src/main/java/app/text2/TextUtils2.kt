package app.text2

import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import androidx.compose.ui.graphics.Color
import collections.MapCapacity
import kotlin.Pair as Pair2

object TextUtils2 {
    @JvmStatic fun appendIntAndStrings(builder: StringBuilder, i: Int, first: String, second: String, third: String) { builder.append(i).append(first).append(second).append(third) }
    @JvmStatic fun appendStringsAndInt(builder: StringBuilder, first: String, second: String, i: Int, third: String) { builder.append(first).append(second).append(i).append(third) }
    @JvmStatic fun appendFourStrings(builder: StringBuilder, first: String, second: String, third: String, fourth: String) { builder.append(first).append(second).append(third).append(fourth) }
    @JvmStatic fun hashDoubleScaled(value: Double, addend: Int, multiplier: Int) = (value.hashCode() + addend) * multiplier
    @JvmStatic fun roundScaledSum(a: Float, b: Float, c: Float) = Math.round((a + b) * c)
    /** Returns (does not throw) a [ClassCastException] once [value] is known to be non-null. */
    @JvmStatic fun newClassCastException(value: Any): ClassCastException { value.javaClass; return ClassCastException() }
    /** Advances [iterator], requires a non-null element and returns (does not throw) a [ClassCastException]. */
    @JvmStatic fun nextClassCastException(iterator: Iterator<*>): ClassCastException { iterator.next()!!.javaClass; return ClassCastException() }
    @JvmStatic fun appendLongAndString(id: Long, suffix: String, builder: StringBuilder) = builder.append(id).append(suffix).toString()
    @JvmStatic fun concatClassName(suffix: Class<*>, prefix: String) = StringBuilder(prefix).append(suffix).toString()
    @JvmStatic fun concatThree(a: String, b: String, c: String) = StringBuilder(a).append(b).append(c).toString()
    @JvmStatic fun concatFour(a: String, b: String, c: String, d: String) = StringBuilder(a).append(b).append(c).append(d).toString()
    @JvmStatic fun concatWithError(prefix: String, parser: Decoder) = StringBuilder(prefix).append(parser).toString()
    @JvmStatic fun appendTwoStrings(builder: StringBuilder, first: String?, second: String) = builder.append(first).append(second).toString()
    @JvmStatic fun appendListAndString(builder: StringBuilder, items: List<*>, suffix: String) = builder.append(items).append(suffix).toString()
    @JvmStatic fun concatWithValue(prefix: Encoder, suffix: String) = StringBuilder(suffix).append(prefix).toString()
    @JvmStatic fun buildLabel(id: String, first: Int, prefix: String, suffix: String, last: String) = StringBuilder(id).append(prefix).append(suffix).append(first).append(last)
    @JvmStatic fun singletonMap(key: String, value: String) = MapCapacity.mapOf(Pair2(key, value))
    /** Appends [packedColor] as a Compose colour ("Color(r, g, b, a, space)"), then [suffix]. */
    @JvmStatic fun appendDateAndString(packedColor: Long, suffix: String, builder: StringBuilder) { builder.append(Color(packedColor.toULong())); builder.append(suffix) }
    @JvmStatic fun concat(a: String, b: String?, c: String) = StringBuilder(a).append(b).append(c).toString()
    @JvmStatic fun join(a: String, b: String?, c: String, d: String?) = StringBuilder(a).append(b).append(c).append(d).toString()
    @JvmStatic fun wrap(prefix: String, value: String?, suffix: String) = StringBuilder(prefix).append(value).append(suffix).toString()
    /** Starts a data class's toString: [prefix], the first field's [value] and the next field's [label]. */
    @JvmStatic fun newBuilder(prefix: String, value: Double, label: String): StringBuilder = StringBuilder(prefix).append(value).append(label)
    /** One step of a data class's hashCode: adds [value]'s hash to [hash] (already scaled) and scales the sum by [multiplier]. */
    @JvmStatic fun mixBoolean(hash: Int, multiplier: Int, value: Boolean) = (hash + value.hashCode()) * multiplier
}
