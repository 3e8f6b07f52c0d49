/*
 * Bundles several unrelated capabilities in one class: a deque factory, a stack trace trimmer, an
 * event router that matches incoming status events against pending tasks, a typed flag reader
 * selected by the constructor's type, a request-manager factory and a component wrapper. Events
 * arrive through onEvent, which locks on the event id, looks up the pending tasks in TaskRegistry
 * and hands them to tryConsume, which applies the event to at most one task under that task's own
 * lock. The companion holds one prebuilt instance per flag type, helpers that build a ByteString
 * from Base64, hex, UTF-8 or a byte array prefix, and helpers that parse URLs into absolute or
 * relative hrefs.
 */
package app.support

import android.content.Context
import android.net.Uri
import app.alipay.PaymentMethodSets
import app.configcache.BookDetailSwitchMaps
import app.configcache.ValueSupplier
import app.integration.TaskDispatcher
import app.utils.AppUtils
import app.utils.isValidUrl
import bytes.Bounds
import bytes.ByteString
import com.bumptech.glide.b_2
import com.bumptech.glide.p_2
import com.google.android.gms.internal.measurement.f7_2
import com.google.android.gms.internal.measurement.g8_2
import com.google.android.gms.internal.measurement.h7_2
import com.google.android.gms.internal.measurement.h8_2
import com.google.android.gms.internal.measurement.i8
import com.google.android.gms.internal.measurement.m8_2
import com.google.android.gms.internal.measurement.n8_2
import com.google.android.gms.internal.measurement.o8
import com.google.android.gms.internal.measurement.p8_2
import com.google.android.gms.internal.measurement.r7_2
import com.google.android.gms.internal.measurement.r8_2
import com.google.android.gms.internal.measurement.s7_2
import com.google.android.gms.internal.measurement.s8
import com.google.android.gms.internal.measurement.t7_2
import com.google.android.gms.internal.measurement.u8_2
import com.google.firebase.components.ComponentRegistrar
import common.Capability
import components.ComponentSpec
import crash.StackTraceTrimmer
import database.AppDatabaseHolder
import entity.store.serializers.ProductDetail2
import entity.store.serializers.ProductInfo
import events.AuthErrorCode
import events.ErrorSource
import hex.HexDigits
import holder.ObjectHolder
import direction.AbsoluteHref
import direction.Href
import direction.RelativeHref
import logging.ErrorReporter2
import manager.Artifact
import manager.EngineVoice
import manager.WidgetVersionEntity
import pooling.DequeFactory
import records.RecordFactoryD
import tasks.KeepCompatManager
import tasks.TaskRegistry
import tasks.TaskStatusHandler
import java.util.ArrayDeque

class ValueProvider(
    val type: Int
) : DequeFactory, ObjectHolder, AppDatabaseHolder, StackTraceTrimmer, WidgetVersionEntity,
    RecordFactoryD, ErrorSource, Capability, ValueSupplier {
    /**
     * Returns a new empty ArrayDeque on each call; the return type is Any, so callers must cast
     * it.
     */
    override fun createDeque(): Any = ArrayDeque<Any>()

    /**
     * Traces of up to 1024 frames come back unchanged. Longer traces keep the first 512 and the
     * last 512 frames and drop the middle, so a 3000-frame trace keeps frames 0..511 and
     * 2488..2999.
     */
    override fun trimStackTrace(stackTrace: Array<StackTraceElement?>): Array<StackTraceElement?> {
        if (stackTrace.size <= 1024) {
            return stackTrace
        }
        val filteredStackTrace = arrayOfNulls<StackTraceElement>(1024)
        System.arraycopy(stackTrace, 0, filteredStackTrace, 0, 512)
        System.arraycopy(stackTrace, stackTrace.size - 512, filteredStackTrace, 512, 512)
        return filteredStackTrace
    }

    override fun onEvent(event: AuthErrorCode) {
        // Locks on the interned string form of the id. String.intern returns one shared instance
        // per value, so all events with the same id are handled one at a time, even across
        // different ValueProvider instances.
        synchronized(event.id.toString().intern()) {
            val pendingList = TaskRegistry.instance.findTasks(event.id)
            // An empty task list is only logged. A nonempty list that no task accepts is also
            // logged, with each task's origin status appended after the task count.
            if (pendingList.size > 0) {
                //是否匹配
                if (!tryConsume(pendingList, event)) {
                    val builder =
                        StringBuilder("The event isn't consumed, id:" + event.id + " status:" + event.getStatus().toInt() + " task-count:" + pendingList.size)
                    for (task in pendingList) {
                        builder.append(" | ")
                        builder.append(task.origin.status)
                    }
                    ErrorReporter2.log(4, this, null, builder.toString())
                }
            } else {
                ErrorReporter2.log(
                    4,
                    this,
                    null,
                    "Receive the event %d, but there isn't any running task in the upper layer",
                    event.getStatus()
                )
            }
        }
    }

    /**
     * Only the last expression of each branch is returned; the expressions before it are evaluated
     * and their results discarded. Each cast throws ClassCastException if the stored value has
     * another type. Types 17, 20, 22 and 23 narrow a Long with toInt, which truncates values
     * outside the Int range. Any type other than 16 to 25 falls to the else branch.
     */
    override fun provideValue(): Any? =
        when (type) {
            16 -> {
                r7_2.b.a.a as s7_2
                t7_2.a.b() as Boolean
            }
            17 -> {
                BookDetailSwitchMaps.entries
                f7_2.b.get()
                (h7_2.o0.b() as Long).toInt()
            }
            18 -> {
                BookDetailSwitchMaps.entries
                f7_2.b.get()
                h7_2.J.b() as Long
            }
            19 -> {
                BookDetailSwitchMaps.entries
                f7_2.b.get()
                h7_2.v0.b() as Long
            }
            20 -> {
                BookDetailSwitchMaps.entries
                f7_2.b.get()
                (h7_2.s0.b() as Long).toInt()
            }
            21 -> {
                BookDetailSwitchMaps.entries
                p8_2.b.get()
                r8_2.b.b() as Long
            }
            22 -> {
                BookDetailSwitchMaps.entries
                f7_2.b.get()
                (h7_2.p.b() as Long).toInt()
            }
            23 -> {
                BookDetailSwitchMaps.entries
                f7_2.b.get()
                (h7_2.W.b() as Long).toInt()
            }
            24 -> {
                BookDetailSwitchMaps.entries
                m8_2.b.a.a as n8_2
                o8.a.b() as Boolean
            }
            25 -> {
                BookDetailSwitchMaps.entries
                s8.b.get()
                u8_2.h.b() as Boolean
            }

            else -> {
                g8_2.b.a.a as h8_2
                i8.a.b() as Boolean
            }
        }


    /**
     * Builds a new p_2 from the four arguments on every call; nothing is cached here.
     */
    override fun createRequestManager(
        glide: b_2,
        engineVoice: EngineVoice,
        artifact: Artifact,
        context: Context
    ): p_2 = p_2(
        glide,
        engineVoice,
        artifact,
        context
    )

    /**
     * Keeps the input order. A component with a non-null name is rebuilt with all the same fields,
     * except that a TaskDispatcher built from 3, the name and the original component fills the
     * sixth constructor slot. A component without a name is added unchanged.
     */
    fun wrapComponents(componentRegistrar: ComponentRegistrar): MutableList<ComponentSpec> {
        val components: MutableList<ComponentSpec> = arrayListOf()
        for (component in componentRegistrar.components as List<ComponentSpec>) {
            var componentV4 = component
            val contextProvider = component.name
            if (contextProvider != null) {
                val contextProviderV4: TaskDispatcher = TaskDispatcher(3, contextProvider, component)
                componentV4 = ComponentSpec(
                    contextProvider,
                    component.providedInterfaces,
                    component.dependencies,
                    component.instantiation,
                    component.type,
                    contextProviderV4,
                    component.publishedEvents
                )
            }
            components.add(componentV4)
        }
        return components
    }

    /**
     * Runs up to three passes in order and returns true as soon as one task takes the event, so at
     * most one task is updated per call. A false result means no pass matched.
     */
    fun tryConsume(
        result: ArrayList<KeepCompatManager>,
        event: AuthErrorCode
    ): Boolean {
        // With several candidates and value -3, the first task whose origin status is 0 or 3 gets
        // the event directly. The state table below is skipped in that case.
        if (result.size > 1 && event.getStatus().toInt() == -3) {
            for (task in result) {
                synchronized(task.lock) {
                    val logic: TaskStatusHandler = task.handler
                    if (logic.task.origin.status == 0 ||
                        logic.task.origin.status == 3
                    ) {
                        logic.update(event)
                        ErrorReporter2.log(3, this, null, "updateMoreLikelyCompleted")
                        return true
                    }
                }
            }
        }

        //顺流
        for (task in result) {
            synchronized(task.lock) {
                val logic: TaskStatusHandler = task.handler
                val state = logic.state.toInt()
                val value = event.getStatus().toInt()
                // state -2 leaves positive events unapplied, yet they count as consumed
                if (state == -2 && value > 0) {
                    ErrorReporter2.log(3, this, null, "updateKeepFlow")
                    return true
                }
                var match = false
                // The table applies only when the state is nonnegative and the event is not a
                // plain repeat of the state; repeats are still allowed for states 3 and 5. Values
                // -2 and -1 match any such state. Example: state 2 with value 5 matches, state 2
                // with value 2 is a repeat and does not, and state 5 with value 5 passes the guard
                // and matches through the table.
                if (!(state != 3 && state != 5 && state == value) && state >= 0) {
                    match = if (value == -2 || value == -1) {
                        true
                    } else { // TaskState
                        when (state) {
                            1 -> {
                                value == 6
                            }

                            2 -> {
                                value == -3 || value == 3 || value == 5
                            }

                            0 -> {
                                value == 10
                            }

                            3 -> {
                                value == -3 || value == 3 || value == 5
                            }

                            5 -> {
                                value == 2 || value == 5
                            }

                            6 -> {
                                value == 2 || value == 5
                            }

                            10 -> {
                                value == 11
                            }

                            11 -> {
                                value == -4 || value == -3 || value == 1
                            }

                            else -> {
                                false
                            }
                        }
                    }
                }
                // Tasks are tried in list order, so the first task that matches wins and the rest
                // are left untouched.
                if (match) {
                    logic.update(event)
                    ErrorReporter2.log(3, this, null, "updateKeepFlow")
                    return true
                }
            }
        }

        if (event.getStatus().toInt() == -4) {
            for (task in result) {
                synchronized(task.lock) {
                    task.handler.task
                }
            }
        }

        //前流
        if (result.size == 1) {
            // Runs only when there is exactly one candidate. This pass accepts any event that the
            // mismatch rules do not rule out, while the pass above accepts only the listed
            // transitions. The log entry is written before the check, whether or not the event is
            // then applied.
            val task = result[0]
            synchronized(task.lock) {
                ErrorReporter2.log(3, this, null, "updateKeepAhead")
                val logic: TaskStatusHandler = task.handler
                val state = logic.state.toInt()
                val value = event.getStatus().toInt()
                // An event is rejected when it repeats the state (except for states 3 and 5), when
                // the state is negative, when the value is 10 or 11 while the state is in 1..6, or
                // when the value is one of the values listed for the state. Example: state 2 with
                // value 7 is applied, while state 2 with value 1 is rejected.
                val mismatch = (state != 3 && state != 5 && state == value) || state < 0 ||
                    (state in 1..6 && value in 10..11) ||
                    when (state) {
                        1 -> {
                            value == 0
                        }

                        2 -> {
                            value == 0 || value == 1 || value == 6
                        }

                        3 -> {
                            value == 0 || value == 1 || value == 2 || value == 6
                        }

                        5 -> {
                            value == 1 || value == 6
                        }

                        6 -> {
                            value == 0 || value == 1
                        }

                        else -> {
                            false
                        }
                    }
                if (!mismatch) {
                    logic.update(event)
                    return true
                }
            }
            return false
        }
        return false
    }
    companion object {
        var instance: ValueProvider? = null
        /**
         * One provider per flag type, created when the companion is initialized. The name prefix
         * matches the type that the corresponding provideValue branch returns, and type 26 is
         * served by the else branch.
         */
        val booleanFlag16 = ValueProvider(16)
        val intFlag17 = ValueProvider(17)
        val longFlag18 = ValueProvider(18)
        val longFlag19 = ValueProvider(19)
        val intFlag20 = ValueProvider(20)
        val longFlag21 = ValueProvider(21)
        val intFlag22 = ValueProvider(22)
        val intFlag23 = ValueProvider(23)
        val booleanFlag24 = ValueProvider(24)
        val booleanFlag25 = ValueProvider(25)
        val booleanFlag26 = ValueProvider(26)

        /**
         * The caller's ids seed the sets after non-positive longs and empty strings are dropped,
         * and then every product tree is walked. toMutableSet keeps insertion order and drops
         * duplicates, so the seeds come first. A null products list returns only the filtered
         * seeds. Example: chId [0, 5, 5] plus one product with duration 7 gives [5, 7].
         */
        fun collectResourceIds(
            amount: ProductDetail2,
            chId: Collection<Long>,
            additionalResourceIds: Collection<String>
        ): PaymentMethodSets {
            val productIdSet: MutableSet<Long> = chId.filter { it > 0 }.toMutableSet()
            val versionIdSet: MutableSet<String> = additionalResourceIds.filter { it.isNotEmpty() }.toMutableSet()
            for (productInfo in amount.products ?: emptyList()) {
                collectIdsRecursive(productIdSet, versionIdSet, productInfo)
            }
            return PaymentMethodSets(
                productIdSet.toList(),
                versionIdSet.toList()
            )
        }

        /**
         * Walks depth-first. The node's duration is added when positive and its title when
         * nonempty, and then each entry of reviews is visited in the same way. Recursion goes one
         * stack frame deeper for each level of nesting.
         */
        private fun collectIdsRecursive(
            productIds: MutableSet<Long>,
            versionIds: MutableSet<String>,
            productInfo: ProductInfo
        ) {
            val productId: Long = productInfo.duration
            val versionId: String = productInfo.title
            if (productId > 0) {
                productIds.add(productId)
            }
            if (versionId.isNotEmpty()) {
                versionIds.add(versionId)
            }
            for (child: ProductInfo in productInfo.reviews) {
                collectIdsRecursive(productIds, versionIds, child)
            }
        }

        /**
         * Accepts the standard alphabet (+ and /) and the URL-safe one (- and _), and skips
         * whitespace anywhere. Trailing '=' and whitespace are stripped first; an '=' anywhere
         * else returns null.
         */
        fun String.decodeBase64(): ByteString? {
            var limit: Int = length
            while (limit > 0) {
                when (this[limit - 1]) {
                    '=', '\n', '\r', ' ', '\t' -> limit--
                    else -> break
                }
            }
            // 6*limit/8 is an upper bound that still counts inner whitespace, and it is computed
            // in Long to avoid Int overflow. Example: four characters with one trailing '=' give
            // limit 3 and a 2-byte buffer.
            val out = ByteArray((6L * limit / 8L).toInt())
            var outCount = 0
            var inCount = 0
            var word = 0

            for (pos in 0 until limit) {
                val c = this[pos]

                val bits: Int
                when (c) {
                    in 'A'..'Z' -> {
                        bits = c - 'A'
                    }

                    in 'a'..'z' -> {
                        bits = c - 'a' + 26
                    }

                    in '0'..'9' -> {
                        bits = c - '0' + 52
                    }

                    '+', '-' -> {
                        bits = 62
                    }

                    '/', '_' -> {
                        bits = 63
                    }

                    '\n', '\r', ' ', '\t' -> {
                        continue
                    }

                    else -> {
                        return null
                    }
                }

                // Each character shifts six more bits into word. After every fourth sextet the low
                // 24 bits hold one full group, written out as three bytes. Older bits above them
                // are cut off by toByte.
                word = (word shl 6) or bits
                inCount++

                if (inCount % 4 == 0) {
                    out[outCount++] = (word shr 16).toByte()
                    out[outCount++] = (word shr 8).toByte()
                    out[outCount++] = word.toByte()
                }
            }

            when (inCount % 4) {
                1 -> {
                    // a single leftover sextet is invalid (needs at least 12 bits)
                    return null
                }

                // Two leftover sextets hold 12 bits. Shifting left by 12 and then right by 16
                // keeps the top 8 of those bits as one byte and drops the 4 padding bits.
                2 -> {
                    out[outCount++] = (word shl 12 shr 16).toByte()
                }

                // Three leftover sextets hold 18 bits. Shifting left by 6 pads them to 24 bits, so
                // the same shifts as a full group give two bytes and drop the 2 padding bits.
                3 -> {
                    word = word shl 6
                    out[outCount++] = (word shr 16).toByte()
                    out[outCount++] = (word shr 8).toByte()
                }
            }

            if (outCount != out.size) {
                // fewer bytes were decoded than allocated, so trim the buffer to "outCount"
                return ByteString(
                    out.copyOf(
                        newSize = outCount
                    )
                )
            }
            return ByteString(
                out
            )
        }

        // -1234567890 stands for the whole array
        fun wrapBytes(off: Int, byteArray: ByteArray): ByteString {
            // off is used as a count: bytes 0 until that count are copied.
            // Bounds.checkOffsetAndCount validates the count against the array size before the
            // copy.
            val length = if (off == -1234567890) byteArray.size else off
            Bounds.checkOffsetAndCount(byteArray.size, 0, length)
            return ByteString(
                byteArray
                    .copyOfRange(
                        0, length
                    )
            )
        }

        fun decodeHex(string: String): ByteString {
            // Odd-length input fails with IllegalArgumentException. Each pair of characters
            // becomes one byte, with the first digit as the high nibble: d1 shl 4 plus d2, where
            // both digits come from HexDigits.decode.
            require(string.length % 2 == 0) { "Unexpected hex string: $string" }
            val result = ByteArray(string.length / 2)
            for (i in result.indices) {
                val d1 = HexDigits.decode(string[i * 2])
                val d2 = HexDigits.decode(string[i * 2 + 1])
                result[i] = ((d1 shl 4) + d2).toByte()
            }
            return ByteString(
                result
            )
        }

        /**
         * Stores the source string in the result's utf8 field alongside the encoded bytes.
         */
        fun String.encodeUtf8(): ByteString {
            val byteArray = toByteArray(Charsets.UTF_8)
            val result: ByteString = ByteString(byteArray)
            result.utf8 = this
            return result
        }

        fun parseRelativeUrl(url: String): RelativeHref? {
            var encodedSegment: String = url
            // Percent-encodes everything except alphanumerics, Uri's unreserved marks and the
            // listed characters. Spaces, '?' and '#' are therefore encoded, so they never start a
            // query or fragment in the parsed Uri.
            encodedSegment = Uri.encode(encodedSegment, "\$&+,/:=@")
            if (!isValidUrl(encodedSegment)) return null
            val u: Uri = Uri.parse(encodedSegment)
            return try {
                // An absolute Uri makes require throw, and the catch turns that into null, so only
                // relative input yields a RelativeHref.
                require(u.isRelative) { "Failed requirement." }
                RelativeHref(u)
            } catch (_: Exception) {
                null
            }
        }

        /**
         * Unlike parseRelativeUrl, this does not encode the string before validating it.
         */
        fun parseUrl(url: String): Href? {
            if (!isValidUrl(url)) return null
            val u: Uri = Uri.parse(url)
            return u.parseUri()
        }

        /**
         * An absolute Uri must also be hierarchical, so an opaque one such as "mailto:x" returns
         * null. A relative Uri becomes a RelativeHref. Any exception thrown by the Href
         * constructors also yields null.
         */
        fun Uri.parseUri(): Href? {
            return try {
                if (isAbsolute) {
                    require(isAbsolute) { "Failed requirement." }
                    require(isHierarchical) { "Failed requirement." }
                    AbsoluteHref(this)
                } else {
                    require(isRelative) { "Failed requirement." }
                    RelativeHref(this)
                }
            } catch (_: Exception) {
                return null
            }
        }
    }
}
