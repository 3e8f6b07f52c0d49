package app.text2

import androidx.fragment.app.k0_2
import androidx.recyclerview.widget.RecyclerView
import app.serial.Decoder
import app.serial.Encoder
import auth.AuthErrorCode
import com.bumptech.glide.e_2
import com.google.android.gms.internal.measurement.b5_2
import com.google.android.gms.internal.measurement.w_2
import compose.ComposeStates
import compose.Composer2
import exceptions.IllegalBranchException
import fields.FieldDescriptor
import fields.FieldValue
import format.LongFormatter
import kotlin.jvm.internal.d0_2
import kotlin.jvm.internal.q_2
import maps.MapCapacity
import model.Body
import kotlin.Pair as Pair2

object TextUtils2 {
    fun appendIntAndStrings(builder: StringBuilder, i: Int, first: String, second: String, third: String) { builder.append(i).append(first).append(second).append(third) }
    fun appendStringsAndInt(builder: StringBuilder, first: String, second: String, i: Int, third: String) { builder.append(first).append(second).append(i).append(third) }
    fun appendFourStrings(builder: StringBuilder, first: String, second: String, third: String, fourth: String) { builder.append(first).append(second).append(third).append(fourth) }
    fun hashDoubleScaled(value: Double, addend: Int, multiplier: Int) = (value.hashCode() + addend) * multiplier
    fun roundScaledSum(a: Float, b: Float, c: Float) = Math.round((a + b) * c)
    fun hashIntSum3(a: Int, b: Int, c: Int) = b5_2.a0(a) + b + c
    fun hashIntSum4(a: Int, b: Int, c: Int, d: Int) = b5_2.a0(a) + b + c + d
    fun newWriterResult(tag: Int, body: Composer2, flag: Boolean): IllegalBranchException { body.startGroup(tag); body.endGroup(flag); return IllegalBranchException() }
    fun toMessage(message: Composer2) = Body().also { message.updateValue(it) }
    /** Returns (does not throw) a [ClassCastException] once [value] is known to be non-null. */
    fun newClassCastException(value: Any): ClassCastException { value.javaClass; return ClassCastException() }
    /** Advances [iterator], requires a non-null element and returns (does not throw) a [ClassCastException]. */
    fun nextClassCastException(iterator: Iterator<*>): ClassCastException { iterator.next()!!.javaClass; return ClassCastException() }
    fun getFromList(field: w_2, keyPosition: Int, validated: ArrayList<Any?>, index: Int): Any? { e_2.l0(keyPosition, field.name, validated); return validated.get(index) }
    fun appendLongAndString(id: Long, suffix: String, builder: StringBuilder) = builder.append(id).append(suffix).toString()
    fun concatWithFragment(fragmentTag: k0_2, prefix: String, suffix: String) = StringBuilder(prefix).append(fragmentTag).append(suffix).toString()
    fun appendExceptionLabel(error: RecyclerView, builder: StringBuilder) = builder.append(error.exceptionLabel()).toString()
    fun concatClassName(suffix: Class<*>, prefix: String) = StringBuilder(prefix).append(suffix).toString()
    fun concatThree(a: String, b: String, c: String) = StringBuilder(a).append(b).append(c).toString()
    fun concatFour(a: String, b: String, c: String, d: String) = StringBuilder(a).append(b).append(c).append(d).toString()
    fun concatWithError(prefix: String, parser: Decoder) = StringBuilder(prefix).append(parser).toString()
    fun appendTwoStrings(builder: StringBuilder, first: String, second: String) = builder.append(first).append(second).toString()
    fun appendListAndString(builder: StringBuilder, items: List<*>, suffix: String) = builder.append(items).append(suffix).toString()
    fun concatWithValue(prefix: Encoder, suffix: String) = StringBuilder(suffix).append(prefix).toString()
    fun buildLabel(id: String, first: Int, prefix: String, suffix: String, last: String) = StringBuilder(id).append(prefix).append(suffix).append(first).append(last)
    fun singletonMap(key: String, value: String) = MapCapacity.mapOf(Pair2(key, value))
    fun lazyProperty(owner: Class<*>, name: String, signature: String, flags: Int, factory: d0_2) = factory.f(q_2(owner, name, signature, flags))
    fun writeIntAndBytes(tag: Int, body: Composer2, key: Int, utf8: FieldValue) { body.updateValue(tag); body.applyField(key, utf8) }
    fun writeTwoFields(key: Int, utf8: Composer2, body: FieldValue, length: Composer2, tag: FieldDescriptor) { ComposeStates.setField(utf8, key, body); ComposeStates.setDescriptor(length, tag) }
    fun putIntPair(second: Int, cause: HashMap<String, Int>, first: String, third: Int, last: String) { cause.put(first, AuthErrorCode.of(second)); cause.put(last, AuthErrorCode.of(third)) }
    fun appendDateAndString(timeMillis: Long, suffix: String, builder: StringBuilder) { builder.append(LongFormatter.format(timeMillis)); builder.append(suffix) }
}
