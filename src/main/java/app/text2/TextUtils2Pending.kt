// The members of TextUtils2 that use classes the build doesn't have yet (library internals under scrambled
// names); nothing calls them. They stand here, as they were, so that TextUtils2 itself compiles; this file is on
// build/excluded.txt until those classes exist.
package app.text2

import androidx.fragment.app.k0_2
import androidx.recyclerview.widget.RecyclerView
import auth.AuthErrorCode
import com.bumptech.glide.e_2
import com.google.android.gms.internal.measurement.b5_2
import com.google.android.gms.internal.measurement.w_2
import compose.ComposeStates
import compose.Composer2
import exceptions.IllegalBranchException
import fields.FieldDescriptor
import fields.FieldValue
import kotlin.jvm.internal.d0_2
import kotlin.jvm.internal.q_2
import model.Body

object TextUtils2Pending {
    /**
     * Result is b5_2.a0(a) plus b and c; Int addition wraps silently on overflow.
     */
    fun hashIntSum3(a: Int, b: Int, c: Int) = b5_2.a0(a) + b + c
    fun hashIntSum4(a: Int, b: Int, c: Int, d: Int) = b5_2.a0(a) + b + c + d
    /**
     * startGroup(tag) comes before endGroup(flag) on the same body, and the returned exception is
     * only created here, never thrown.
     */
    fun newWriterResult(tag: Int, body: Composer2, flag: Boolean): IllegalBranchException { body.startGroup(tag); body.endGroup(flag); return IllegalBranchException() }
    /**
     * The new Body is passed to updateValue and then returned itself, because also yields its
     * receiver.
     */
    fun toMessage(message: Composer2) = Body().also { message.updateValue(it) }
    /**
     * e_2.l0 runs before the read, and get throws IndexOutOfBoundsException when index is outside
     * 0 until validated.size.
     */
    fun getFromList(field: w_2, keyPosition: Int, validated: ArrayList<Any?>, index: Int): Any? { e_2.l0(keyPosition, field.name, validated); return validated.get(index) }
    /**
     * The tag's toString text goes between the two strings: prefix "a" and suffix "b" give "a",
     * the tag text, then "b".
     */
    fun concatWithFragment(fragmentTag: k0_2, prefix: String, suffix: String) = StringBuilder(prefix).append(fragmentTag).append(suffix).toString()
    /**
     * Returns the builder's whole content, not just the appended label.
     */
    fun appendExceptionLabel(error: RecyclerView, builder: StringBuilder) = builder.append(error.exceptionLabel()).toString()
    fun lazyProperty(owner: Class<*>, name: String, signature: String, flags: Int, factory: d0_2) = factory.f(q_2(owner, name, signature, flags))
    fun writeIntAndBytes(tag: Int, body: Composer2, key: Int, utf8: FieldValue) { body.updateValue(tag); body.applyField(key, utf8) }
    fun writeTwoFields(key: Int, utf8: Composer2, body: FieldValue, length: Composer2, tag: FieldDescriptor) { ComposeStates.setField(utf8, key, body); ComposeStates.setDescriptor(length, tag) }
    /**
     * If first equals last, the second put overwrites the first entry.
     */
    fun putIntPair(second: Int, cause: HashMap<String, Int>, first: String, third: Int, last: String) { cause.put(first, AuthErrorCode.of(second)); cause.put(last, AuthErrorCode.of(third)) }
}
