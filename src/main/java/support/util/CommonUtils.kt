/*
 * Gathers stateless static helpers in the companion of an abstract class: branch-free integer
 * comparison and selection that feed a Base64 character mapping, text-file reading, parsing of
 * JSON into link and metadata objects, prefix stripping on names, regex find and replace, and
 * unsigned number parsing and printing. The JSON helpers call one another recursively:
 * parseJsonValue takes links and metadata off an object and passes the rest to parseJsonMap, which
 * sends each value back to parseJsonValue, or, for arrays that fail it, to parseJsonArray. replace
 * is built on findAll, and toBase64Char on isLess, isGreater, isEqual and select. The companion
 * holds no fields, so no call leaves state for the next.
 */
package support.util

import android.content.Context
import android.view.DragEvent
import io.github.zentelin.krdb.internal.interop.LongPointerWrapper
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import kotlin.reflect.KType

/**
 * Base type whose only abstract member is asString; every other member is a static helper in the
 * companion and needs no instance.
 */
@Suppress("ImpureCodeInspection",
    "UnsafeCallOnNullableType",
    "BooleanMethodIsAlwaysInverted",
    "NullableProblems",
    "KotlinConstantConditions"
)
abstract class CommonUtils {

    abstract fun asString(): String

    companion object {

        // Branch-free comparisons: each returns 1 when the relation holds, else 0.
        @JvmStatic
        fun isLess(value: Int, bound: Int): Int {
            // The subtraction is done in Long so it cannot overflow, and the sign bit is shifted
            // down to bit 0; for example, isLess(3, 5) gives -2, whose sign bit is 1, and
            // isLess(5, 5) gives 0.
            return ((value.toLong() - bound) ushr 63).toInt()
        }

        @JvmStatic
        fun isGreater(value: Int, bound: Int): Int {
            // Mirror of isLess with the operands swapped, so a negative bound minus value means
            // value is strictly greater; isGreater(5, 5) gives 0.
            return ((bound.toLong() - value) ushr 63).toInt()
        }

        @JvmStatic
        fun isEqual(value: Int, other: Int): Int {
            val difference = value xor other
            // The sign bit of inv(d) and (d - 1) is set only when d is 0: for d = 0 both are -1,
            // while any nonzero d clears the top bit in one of the two. On an Int, Kotlin uses
            // only the low five bits of the shift count, so ushr 63 acts as ushr 31.
            return (difference.inv() and (difference - 1)) ushr 63
        }

        // Returns [ifSet] when [flag] is 1 and [ifClear] when it is 0, without branching.
        @JvmStatic
        fun select(flag: Int, ifSet: Int, ifClear: Int): Int {
            // flag must be exactly 0 or 1. With 1, flag - 1 is 0, the mask clears the difference,
            // and ifSet comes back. With 0, the mask is all ones, and ifSet xor ifClear xor ifSet
            // leaves ifClear.
            return ((flag - 1) and (ifClear xor ifSet)) xor ifSet
        }

        /**
         * Returns null only when the file does not exist. Lines are joined with their line breaks
         * dropped, and an IOException partway through is swallowed, so the caller gets whatever
         * was read before it. A null dirPath makes File use fileName on its own.
         */
        @JvmStatic
        fun readFileText(dirPath: String?, fileName: String): String? {
            val outputStr = StringBuilder()
            var reader: BufferedReader? = null
            try {
                val f = File(dirPath, fileName)
                if (f.exists()) {
                    reader = BufferedReader(
                        InputStreamReader(
                            FileInputStream(f),
                            "UTF-8"
                        )
                    )
                    var line = reader.readLine()
                    while (line != null) {
                        outputStr.append(line)
                        line = reader.readLine()
                    }
                } else {
                    return null
                }
            } catch (ignored: IOException) {
            } finally {
                try {
                    // Closing happens in finally so the reader is released on the normal path, on
                    // early return and after an IOException; any failure while closing is ignored.
                    reader?.close()
                } catch (ignored: Throwable) {
                }
            }
            return outputStr.toString()
        }

        /**
         * Creates a typed proxy instance from an invocation handler.
         */
        @JvmStatic
        fun <T> createProxy(type: Class<T>, handler: InvocationHandler?): T? {
            // A null handler gives null instead of a proxy. Proxy.newProxyInstance only accepts
            // interfaces, so type must be an interface, and the proxy is defined in this class's
            // loader.
            return handler?.let {
                val proxy = Proxy.newProxyInstance(
                    CommonUtils::class.java.classLoader,
                    arrayOf<Class<*>>(type),
                    it
                )

                type.cast(proxy)
            }
        }

        /**
         * Builds a map from each key of json to the parsed values under that key. Keys are sorted
         * when there are two or more, so the LinkedHashMap iterates in sorted key order. A value
         * that parses becomes a one-element list; a JSONArray that does not parse as a whole is
         * parsed item by item; any other value that fails is left out.
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        @Throws(JSONException::class)
        fun parseJsonMap(json: JSONObject, provider: ag.f_2?): LinkedHashMap<String, MutableList<i00.k0_2>> {
            val ids = LinkedHashMap<String, MutableList<i00.k0_2>>()
            // The key iterator is turned into a list through iw.l.H and iw.l.W, and the cast
            // assumes the result is an ArrayList.
            val keys = iw.l.W(iw.l.H(json.keys())) as ArrayList<String>
            if (keys.size > 1) Collections.sort(keys)

            for (key in keys) {
                val value = json.get(key)
                val metas = parseJsonValue(value, provider) // 递归
                if (metas != null) {
                    ids.getOrPut(key) { ArrayList() }
                        .add(metas)
                } else if (value is JSONArray) {
                    ids.getOrPut(key) { ArrayList() }
                        .addAll(parseJsonArray(value, provider))
                }
            }
            return ids
        }

        /**
         * Keeps, in array order, each element that parseJsonValue turns into a value; elements
         * that give null are skipped.
         */
        @Throws(JSONException::class)
        private fun parseJsonArray(core: JSONArray, provider: ag.f_2?): List<i00.k0_2> {
            val list = ArrayList<i00.k0_2>()
            for (i in 0 until core.length()) {
                val item = core.get(i)
                val metas = parseJsonValue(item, provider) // 递归
                if (metas != null) list.add(metas)
            }
            return list
        }

        /**
         * Null input gives null at once. An object yields its links, metadata and remaining keys,
         * an array yields links only, and any other value is reported through ValueBase.y and
         * yields null. Empty links are also reported and yield null.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun parseJsonValue(json: Any?, provider: ag.f_2?): i00.k0_2? {
            if (json == null) return null

            val links: List<*>
            val metadata: Map<*, *>?
            val ids: Map<*, *>?

            when (json) {
                is JSONObject -> {
                    // JSONObject.remove takes links and metadata out of the caller's object, so
                    // parseJsonMap below sees only the other keys, and the caller's JSON is
                    // changed by this call.
                    val linksValue = json.remove("links")
                    links = io.sentry.hints.i_2.n(linksValue as? JSONArray, provider)
                    val metadataJson = json.remove("metadata") as? JSONObject
                    metadata = if (metadataJson != null) tt.c_2.m0(metadataJson) else null
                    // Recursion into parseJsonMap, which in turn calls back into this method for
                    // every remaining value.
                    ids = parseJsonMap(json, provider)
                }
                is JSONArray -> {
                    links = io.sentry.hints.i_2.n(json, provider)
                    ids = null
                    metadata = null
                }
                else -> {
                    io.sentry.config.ValueBase.y(provider, i00.k0_2::class.java, "core collection not valid", 12)
                    return null
                }
            }

            // This check covers both branches, so an array or object whose links parse to an empty
            // list counts as invalid.
            if (links.isEmpty()) {
                io.sentry.config.ValueBase.y(provider, i00.k0_2::class.java, "core collection's [links] must not be empty", 12)
                return null
            }
            // Absent metadata or ids, including every array input, are replaced by ws.y_2.a so the
            // constructor never gets null maps.
            val empty = ws.y_2.a
            return i00.k0_2(metadata ?: empty, links, ids ?: empty)
        }

        /**
         * Merges two iterable collections into one, preserving insertion order.
         */
        @JvmStatic
        fun mergeCollections(
            firstCollection: Collection<Any?>?,
            collection: Collection<Any?>,
        ): Collection<Any?>? {
            // An empty second collection returns the first unchanged, which may be null; a null
            // first returns the second itself, so the result can be one of the inputs.
            if (collection.isEmpty()) return firstCollection
            if (firstCollection == null) return collection
            // A LinkedHashSet is extended in place and returned, which changes the caller's set.
            // Any other collection is copied into a new LinkedHashSet, so duplicates are dropped
            // in both cases: merging [a, b] with [b, c] gives [a, b, c].
            return if (firstCollection is LinkedHashSet<Any?>) {
                firstCollection.addAll(collection)
                firstCollection
            } else {
                LinkedHashSet(firstCollection).apply { addAll(collection) }
            }
        }

        /**
         * Converts a string exception type to the matching credential exception.
         */
        @JvmStatic
        fun toDomException(type: String, message: String?): a5.f_2 {
            // Each known type string maps to its own index from 0 to 28 for b5.a_2, and the result
            // is built by nt.a_2.e with the message and base. An unknown string throws d5.a_2,
            // which the catch turns into a5.e_2 carrying both message and type, so the method does
            // not throw for an unrecognised type.
            return try {
                // base is built from index 26, the same index the UNKNOWN_ERROR branch passes, and
                // is shared by every branch.
                val base = c5.b_2(b5.a_2(26), null)

                val exception: Exception = when (type) {
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_ABORT_ERROR" -> {
                        nt.a_2.e(b5.a_2(0), message, base)
                    }
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_CONSTRAINT_ERROR" -> {
                        nt.a_2.e(b5.a_2(1), message, base)
                    }
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_DATA_CLONE_ERROR" -> {
                        nt.a_2.e(b5.a_2(2), message, base)
                    }
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_DATA_ERROR" -> {
                        nt.a_2.e(b5.a_2(3), message, base)
                    }
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_ENCODING_ERROR" -> {
                        nt.a_2.e(b5.a_2(4), message, base)
                    }
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_HIERARCHY_REQUEST_ERROR" -> {
                        nt.a_2.e(b5.a_2(5), message, base)
                    }
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_IN_USE_ATTRIBUTE_ERROR" -> {
                        nt.a_2.e(b5.a_2(6), message, base)
                    }
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_CHARACTER_ERROR" -> {
                        nt.a_2.e(b5.a_2(7), message, base)
                    }
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_MODIFICATION_ERROR" -> {
                        nt.a_2.e(b5.a_2(8), message, base)
                    }
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_NODE_TYPE_ERROR" -> {
                        nt.a_2.e(b5.a_2(9), message, base)
                    }
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_STATE_ERROR" -> {
                        nt.a_2.e(b5.a_2(10), message, base)
                    }
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NAMESPACE_ERROR" -> {
                        nt.a_2.e(b5.a_2(11), message, base)
                    }
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NETWORK_ERROR" -> {
                        nt.a_2.e(b5.a_2(12), message, base)
                    }
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NO_MODIFICATION_ALLOWED_ERROR" -> {
                        nt.a_2.e(b5.a_2(13), message, base)
                    }
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_ALLOWED_ERROR" -> {
                        nt.a_2.e(b5.a_2(14), message, base)
                    }
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_FOUND_ERROR" -> {
                        nt.a_2.e(b5.a_2(15), message, base)
                    }
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_READABLE_ERROR" -> {
                        nt.a_2.e(b5.a_2(16), message, base)
                    }
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_SUPPORTED_ERROR" -> {
                        nt.a_2.e(b5.a_2(17), message, base)
                    }
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_OPERATION_ERROR" -> {
                        nt.a_2.e(b5.a_2(18), message, base)
                    }
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_OPT_OUT_ERROR" -> {
                        nt.a_2.e(b5.a_2(19), message, base)
                    }
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_QUOTA_EXCEEDED_ERROR" -> {
                        nt.a_2.e(b5.a_2(20), message, base)
                    }
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_READ_ONLY_ERROR" -> {
                        nt.a_2.e(b5.a_2(21), message, base)
                    }
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_SECURITY_ERROR" -> {
                        nt.a_2.e(b5.a_2(22), message, base)
                    }
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_SYNTAX_ERROR" -> {
                        nt.a_2.e(b5.a_2(23), message, base)
                    }
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_TIMEOUT_ERROR" -> {
                        nt.a_2.e(b5.a_2(24), message, base)
                    }
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_TRANSACTION_INACTIVE_ERROR" -> {
                        nt.a_2.e(b5.a_2(25), message, base)
                    }
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_UNKNOWN_ERROR" -> {
                        nt.a_2.e(b5.a_2(26), message, base)
                    }
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_VERSION_ERROR" -> {
                        nt.a_2.e(b5.a_2(27), message, base)
                    }
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_WRONG_DOCUMENT_ERROR" -> {
                        nt.a_2.e(b5.a_2(28), message, base)
                    }
                    else -> throw d5.a_2()
                }
                // The cast assumes nt.a_2.e returns an a5.f_2; only d5.a_2 is caught below, so any
                // other failure, a failed cast included, reaches the caller.
                exception as a5.f_2
            } catch (ignored: d5.a_2) {
                a5.e_2(message, type)
            }
        }

        /**
         * Creates an n6.z_2 and adds three entries to its config's registry s, in the order
         * o6.g_2, o6.i_2, o6.n_2; o6.g_2 is given the registry itself. registry and registry1 read
         * the same field twice.
         */
        @JvmStatic
        fun createConfigured(context: Context): n6.z_2 {
            val instance = n6.z_2(context)
            val config = instance.b
            val registry = config.s
            registry.a(o6.g_2(registry))
            val registry1 = config.s
            registry1.a(o6.i_2())
            registry1.a(o6.n_2())
            return instance
        }

        /**
         * Maps a 6-bit value to its URL-safe Base64 character without branching.
         */
        @JvmStatic
        fun toBase64Char(data6: Int): Byte {
            // The five flags are each 0 or 1 and, for any input from 0 to 63, exactly one is 1:
            // values below 26, 26 to 51, 52 to 61, 62, and 63.
            val isUpper: Int = isLess(data6, 0x1a)
            val isLower: Int = isGreater(data6, 0x19).and(isLess(data6, 0x34))
            val isDigit: Int = isGreater(data6, 0x33).and(isLess(data6, 0x3e))
            val isOther1: Int = isEqual(data6, 0x3e)
            val isOther2: Int = isEqual(data6, 0x3f)

            // Every range but the matching one contributes 0 through select, so the OR keeps just
            // one term. For example, 30 sets isLower and gives 30 + 0x47 = 0x65, and 55 sets
            // isDigit and gives 55 - 0x04 = 0x33. Inputs outside 0 to 63 set no flag and give 0.
            val b64CodeRange: Int =
                select(isUpper, data6 + 0x41, 0)
                    .or(select(isLower, data6 + 0x47, 0))
                    .or(select(isDigit, data6 - 0x04, 0))
                    .or(select(isOther1, 0x2D, 0))
                    .or(select(isOther2, 0x5F, 0))

            return b64CodeRange.toByte()
        }

        @JvmStatic
        fun approximatelyEqual(first: Float, second: Float): Boolean {
            // The equality test comes first because two equal infinities subtract to NaN, which
            // fails the tolerance check. NaN never compares equal, so it is never approximately
            // equal to anything.
            return first == second || Math.abs(first - second) < 0.001f
        }

        @JvmStatic
        fun findAll(regex: jw.p_2, input: CharSequence, startIndex: Int): ht.m {
            // startIndex may equal input.length, which allows a search that starts at the end; the
            // message is built by concatTwoInts from both numbers.
            if (startIndex < 0 || startIndex > input.length) {
                throw IndexOutOfBoundsException(
                    h.TextAndRequestHelpers.concatTwoInts(startIndex, input.length, "Start index out of bounds: ", ", input length: ")
                )
            }
            // The match sequence wraps a yn.a3_2 built from the regex's a field, the input and the
            // start index, and no matching happens before it is iterated.
            val pattern = regex.a
            val producer = yn.a3_2(pattern, input, startIndex, null)
            return ht.m(producer)
        }

        /**
         * Linear scan that returns the first annotation whose a() equals fqName, or null; each
         * item is cast to cu.c_2, so the collection must hold only that type.
         */
        @JvmStatic
        fun findByFqName(annotations: cu.j_2, fqName: fv.c_2): cu.c_2? {
            val iterator = annotations.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                if ((item as cu.c_2).a() == fqName) {
                    return item
                }
            }
            return null
        }

        // Packs the drag position as the raw bits of x (high half) and y (low half).
        @JvmStatic
        fun dragPosition(event: ip.m): Long {
            val dragEvent = event.b as DragEvent
            val x = dragEvent.x
            val y = dragEvent.y
            // toRawBits gives an Int, and toLong sign-extends it when the float is negative; the
            // 0xffffffff mask on y stops those extended ones from overwriting x's bits, while
            // shifting x left by 32 pushes its extension out.
            return (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)
        }

        @JvmStatic
        fun hasFqName(annotations: cu.j_2, fqName: fv.c_2): Boolean {
            // Reports presence by checking annotations.D for a non-null result.
            return annotations.D(fqName) != null
        }

        @JvmStatic
        fun invariantProjection(type: KType): st.z_2 {
            return st.z_2(type, kotlin.reflect.KVariance.INVARIANT)
        }

        /**
         * Copies the list in order, skipping null items and any item that is the very instance
         * pv.n_2.b; an item of another type fails the cast.
         */
        @JvmStatic
        fun listOfNonEmpty(list: ArrayList<*>): fw.f_2<pv.o_2> {
            val result = fw.f_2<pv.o_2>()
            for (item in list) {
                val value = item as pv.o_2?
                if (value != null && value !== pv.n_2.b) {
                    result.add(value)
                }
            }
            return result
        }

        // Copies the map, leaving out entries with a null key or value.
        @JvmStatic
        fun toConcurrentMap(map: Map<*, *>?): ConcurrentHashMap<Any, Any>? {
            if (map != null) {
                val result = ConcurrentHashMap<Any, Any>()
                for (entry in map.entries) {
                    // ConcurrentHashMap rejects null keys and values, so such entries are filtered
                    // out here instead of throwing; a null map gives null, not an empty map.
                    if (entry.key != null && entry.value != null) {
                        result.put(entry.key!!, entry.value!!)
                    }
                }
                return result
            }
            return null
        }

        /**
         * Converts a duration in the given unit to seconds; null for an unknown unit.
         */
        @JvmStatic
        fun toSeconds(unit: String, value: Double): Double? {
            // An empty unit counts as seconds; for example, "min" with 2.5 gives 150.0 and "ms"
            // with 250 gives 0.25. Units are matched case-sensitively, so "S" gives null.
            return when (unit) {
                "", "s" -> value
                "h" -> value * 3600
                "min" -> value * 60
                "ms" -> value / 1000
                else -> null
            }
        }

        /**
         * Builds a name from [name] with [prefix] removed. Flag 4 in [flags] turns on
         * decapitalizing the rest, flag 8 ignores [replacement].
         */
        @JvmStatic
        fun nameWithoutPrefix(name: fv.f_2, prefix: String, replacement: String?, flags: Int): fv.f_2? {
            val decapitalize = (flags and 4) != 0
            val newPrefix = if ((flags and 8) != 0) null else replacement
            // Names whose b flag is set are never handled and give null.
            if (!name.b) {
                val identifier = name.c()
                // The identifier must begin with prefix as tested by jw.y_2.X and be longer than
                // it.
                if (jw.y_2.X(identifier, prefix, false) && identifier.length != prefix.length) {
                    val next = identifier[prefix.length]
                    // The character right after the prefix must not be from 'a' to 'z' ('{'
                    // follows 'z'), so with prefix "get" the identifier "getter" gives null, while
                    // "getValue" goes on.
                    if ('a' > next || next >= '{') {
                        // With a replacement that flag 8 has not cleared, the result is the
                        // replacement followed by what jw.r.y0 leaves after taking off prefix;
                        // decapitalizing does not happen on this path.
                        if (newPrefix != null) {
                            return fv.f_2.e(newPrefix + jw.r.y0(identifier, prefix))
                        }
                        // Without flag 4 the original name is returned unchanged, prefix included.
                        if (!decapitalize) {
                            return name
                        }
                        var rest = jw.r.y0(identifier, prefix)
                        // Lowering starts only when k7.i_2.q holds at index 0 of the rest;
                        // otherwise the rest goes on to the validity check as it is.
                        if (rest.length != 0 && k7.i_2.q(0, rest)) {
                            if (rest.length != 1 && k7.i_2.q(1, rest)) {
                                // When q holds at both index 0 and 1, this scans the indices of
                                // rest from jw.r.j0 until q fails. It stops when the iterator's c
                                // field is false, and found is null when q holds everywhere.
                                val iterator = jw.r.j0(rest).iterator()
                                var found: Any? = null
                                do {
                                    if (!(iterator as rt.h_2).c) {
                                        found = null
                                        break
                                    }
                                    found = (iterator as ws.c0_2).next()
                                } while (k7.i_2.q((found as Number).toInt(), rest))
                                val firstLower = found as Int?
                                if (firstLower != null) {
                                    // The head stops one character before the first failing index,
                                    // so the last character of the run starts the next word. If q
                                    // held at indices 0 to 3 of "URLValue", found would be 4, end
                                    // 3, the head "URL" lowered and the tail "Value" kept, giving
                                    // "urlValue".
                                    val end = firstLower - 1
                                    val head = rest.substring(0, end)
                                    val loweredHead = k7.i_2.I(head)
                                    val tail = rest.substring(end)
                                    rest = loweredHead + tail
                                } else {
                                    rest = k7.i_2.I(rest)
                                }
                            } else if (rest.length != 0) {
                                // Only q at index 0 holds here, so just the first character is
                                // lowered, and only when it lies from 'A' to 'Z' ('[' follows
                                // 'Z').
                                val first = rest[0]
                                if ('A' <= first && first < '[') {
                                    val lowered = first.lowercaseChar()
                                    val remainder = rest.substring(1)
                                    rest = lowered + remainder
                                }
                            }
                        }
                        // The rebuilt string is turned into a name only when fv.f_2.f accepts it;
                        // otherwise the method falls through to null.
                        if (fv.f_2.f(rest)) {
                            return fv.f_2.e(rest)
                        }
                    }
                }
            }
            return null
        }

        /**
         * Passes all five arguments straight to the f7.c_2 constructor in the same order.
         */
        @JvmStatic
        fun createResults(
            mediator: yb.b_2,
            realm: zq.d1_2,
            wrapper: LongPointerWrapper?,
            firstFlag: Boolean,
            secondFlag: Boolean,
        ): f7.c_2 {
            return f7.c_2(mediator, realm, wrapper, firstFlag, secondFlag)
        }

        /**
         * Returns input itself when nothing matches. Otherwise it copies the text between matches
         * and puts function's result in place of each match; that result must be a CharSequence.
         */
        @JvmStatic
        fun replace(regex: jw.p_2, input: String, function: (Any?) -> Any?): String {
            var index = 0
            val matches = bc.a_2.t(findAll(regex, input, 0).b as ct.h_2)
            if (!matches.hasNext()) {
                return input
            }
            val length = input.length
            val builder = StringBuilder(length)
            do {
                val match = matches.next() as yn.v2_2
                // match.a() gives the match range, whose a field is used as the start offset of
                // the match.
                builder.append(input.subSequence(index, match.a().a))
                builder.append(function(match) as CharSequence)
                // The range end b is treated as inclusive, so the next copy starts one past it.
                // For input "a1b" with a match on "1" at 1..1, "a" is copied, the replacement
                // appended, and index becomes 2.
                index = match.a().b + 1
            } while (index < length && matches.hasNext())
            // Whatever follows the last handled match is copied as it is: "b" in the example
            // above. The loop also stops early once index reaches the end.
            if (index < length) {
                builder.append(input.subSequence(index, length))
            }
            return builder.toString()
        }

        @JvmStatic
        fun uintToString(value: Int, radix: Int): String {
            n8.e_2.l(radix)
            // Masking with 0xffffffff reads the Int as unsigned, so -1 prints as 4294967295 in
            // radix 10; n8.e_2.l is given the radix first.
            return n8.c_2.K(value.toLong() and 0xffffffffL, radix)
        }

        // Parses an unsigned 32-bit number; null on bad input or overflow.
        @JvmStatic
        fun parseUIntOrNull(radix: Int, text: String): vs.u_2? {
            n8.e_2.l(radix)
            val length = text.length
            if (length != 0) {
                var result = 0
                val first = text[0]
                var index: Int
                // Any first character below '0' must be a '+' followed by at least one digit; "-5"
                // and "+" both give null, and "" gives null further down.
                if (first < '0') {
                    index = 1
                    if (length == 1 || first != '+') {
                        return null
                    }
                } else {
                    index = 0
                }
                var limit = 119304647
                while (index < length) {
                    val digit = Character.digit(text[index].code, radix)
                    if (digit < 0) {
                        return null
                    }
                    // Flipping the sign bit with xor Int.MIN_VALUE lets signed comparisons order
                    // the values as unsigned ones; the same trick is used below.
                    val unsignedResult = result xor Int.MIN_VALUE
                    if (unsignedResult > (limit xor Int.MIN_VALUE)) {
                        // The first time result passes the starting limit, the limit is replaced
                        // by 0xffffffff / radix, the largest value that can be multiplied by radix
                        // without wrapping. After that change, any further excess returns null at
                        // once.
                        if (limit != 119304647) {
                            return null
                        }
                        limit = ((-1L and 0xffffffffL) / (0xffffffffL and radix.toLong())).toInt()
                        if (unsignedResult > (limit xor Int.MIN_VALUE)) {
                            return null
                        }
                    }
                    val shifted = result * radix
                    result = digit + shifted
                    // If adding the digit wrapped, the sum is below shifted when read as unsigned.
                    // For "4294967296" in radix 10, the last step has result 429496729, equal to
                    // the limit, so shifted is 4294967290, and adding 6 wraps to 0, which gives
                    // null.
                    if ((result xor Int.MIN_VALUE) < (shifted xor Int.MIN_VALUE)) {
                        return null
                    }
                    index++
                }
                return vs.u_2(result)
            }
            return null
        }

        // Parses an unsigned 64-bit decimal number; null on bad input or overflow.
        @JvmStatic
        fun parseULongOrNull(text: String): vs.w_2? {
            // Works like parseUIntOrNull but fixes the radix at 10 and does its unsigned checks in
            // 64 bits.
            n8.e_2.l(10)
            val length = text.length
            if (length != 0) {
                val first = text[0]
                var index: Int
                if (first < '0') {
                    if (length == 1 || first != '+') {
                        return null
                    }
                    index = 1
                } else {
                    index = 0
                }
                val radix = 10L
                var result = 0L
                var limit = 512409557603043100L
                while (index < length) {
                    val digit = Character.digit(text[index].code, 10)
                    if (digit < 0) {
                        return null
                    }
                    val unsignedResult = result xor Long.MIN_VALUE
                    if (unsignedResult > (limit xor Long.MIN_VALUE)) {
                        if (limit != 512409557603043100L) {
                            return null
                        }
                        if (radix < 0L) {
                            limit = if (Long.MAX_VALUE < (radix xor Long.MIN_VALUE)) 0L else 1L
                        } else {
                            // Computes the unsigned quotient of all-ones by radix without unsigned
                            // division: (Long.MAX_VALUE / 10) shl 1 is 1844674407370955160. The
                            // leftover 18446744073709551615 - quotient * 10 = 15 is at least 10,
                            // so one is added, which gives the limit 1844674407370955161.
                            val quotient = (Long.MAX_VALUE / radix) shl 1
                            limit = quotient + (if (((-1L - quotient * radix) xor Long.MIN_VALUE) >= (radix xor Long.MIN_VALUE)) 1L else 0L)
                        }
                        if (unsignedResult > (limit xor Long.MIN_VALUE)) {
                            return null
                        }
                    }
                    val shifted = result * radix
                    result = (digit.toLong() and 0xffffffffL) + shifted
                    // As in the 32-bit version, a sum that wraps is smaller than shifted when read
                    // as unsigned. "18446744073709551616" reaches the limit, gets shifted to
                    // 18446744073709551610, and adding 6 wraps, which gives null.
                    if ((result xor Long.MIN_VALUE) < (shifted xor Long.MIN_VALUE)) {
                        return null
                    }
                    index++
                }
                return vs.w_2(result)
            }
            return null
        }
    }
}
