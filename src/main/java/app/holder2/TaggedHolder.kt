package app.holder2

import android.content.Context
import android.view.View
import app.booknote.FavoriteAdapter
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.pelnetec.talnenia.ui.read.BookNoteAdapter
import com.pelnetec.talnenia.ui.read.NoteListAdapter
import io.sentry.ILogger
import io.sentry.SentryLevel
import io.sentry.util.JsonSerializationUtils
import java.lang.reflect.Modifier
import java.net.InetAddress
import java.net.URI
import java.util.Calendar
import java.util.Currency
import java.util.Locale
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicIntegerArray

/**
 * Plays one of several roles picked by kind, each giving its own meaning to payload and count: a
 * swipe listener that pushes a row position into a list adapter, a growable CharArray text buffer,
 * a LongArray holding values without duplicates, or a reflective serializer with a depth limit.
 * Each method casts payload to the type its role needs, so calling a method from another role
 * throws ClassCastException.
 */
class TaggedHolder : SwipeRevealLayout.SwipeListener {

    // Selects which role this instance plays and so how payload and count are read.
    @JvmField
    var kind: Int = 0
    /**
     * Holds a row position in adapter roles, the number of used slots in array roles, and the
     * largest number of objects allowed on one path in the serializer role.
     */
    @JvmField
    var count: Int = 0
    @JvmField
    var payload: Any? = null

    /**
     * Leaves count at 0 and payload null, so payload must be assigned before any method that casts
     * it.
     */
    constructor(kind: Int, unused: Byte) {
        this.kind = kind
    }

    private fun unusedHookOne() {}

    private fun unusedHookTwo() {}

    private fun unusedHookThree() {}

    private fun unusedHookFour() {}

    /**
     * Serializer role: the set tracks the objects on the current recursion path, and maxDepth
     * limits how many of them there may be.
     */
    constructor(maxDepth: Int) {
        this.kind = 6
        this.payload = HashSet<Any?>()
        this.count = maxDepth
    }

    constructor(value: Int, target: Any?, kind: Int) {
        this.kind = kind
        this.count = value
        this.payload = target
    }

    /**
     * Same effect as the constructor above; only the argument order differs.
     */
    constructor(target: Any?, value: Int, kind: Int) {
        this.kind = kind
        this.payload = target
        this.count = value
    }

    /**
     * Kinds 1 and 7 both set BookNoteAdapter.openPosition. Any kind not listed, including 0, falls
     * through to FavoriteAdapter. notifyDataSetChanged redraws every row, not only the changed
     * ones.
     */
    fun refreshAdapter() {
        when (kind) {
            1 -> {
                val adapter = payload as BookNoteAdapter
                adapter.openPosition = count
                adapter.notifyDataSetChanged()
            }
            2 -> {
                val adapter = payload as NoteListAdapter
                adapter.selectedPosition = count
                adapter.notifyDataSetChanged()
            }
            7 -> {
                val adapter = payload as BookNoteAdapter
                adapter.openPosition = count
                adapter.notifyDataSetChanged()
            }
            else -> {
                val adapter = payload as FavoriteAdapter
                adapter.selectedIndex = count
                adapter.notifyDataSetChanged()
            }
        }
    }

    // As a row's swipe listener: the row swiped open becomes the adapter's open row.
    override fun onOpened(view: SwipeRevealLayout?) = refreshAdapter()

    /**
     * Closing or sliding a row leaves the adapter's stored position as it is.
     */
    override fun onClosed(view: SwipeRevealLayout?) {}

    override fun onSlide(view: SwipeRevealLayout?, slideOffset: Float) {}

    /**
     * Grows when size <= needed, so at least one free slot always remains. Example: used 10, extra
     * 3, size 12 gives needed 13 and newSize 20; used 2, extra 10 gives 4, which is raised to 12.
     */
    fun ensureCapacity(used: Int, extra: Int) {
        val needed = used + extra
        val source = payload as CharArray
        if (source.size <= needed) {
            var newSize = used * 2
            if (needed >= newSize) {
                newSize = needed
            }
            payload = source.copyOf(newSize)
        }
    }

    fun appendText(text: String) {
        val len = text.length
        // Returning early also skips the cast, so an empty append works even when payload is null.
        if (len == 0) return
        ensureCapacity(count, len)
        val target = payload as CharArray
        var offset = count
        text.toCharArray(target, offset, 0, text.length)
        count += len
    }

    /**
     * A value already present is ignored. Growth uses max(index + 1, double the size), so an empty
     * array grows to length 1.
     */
    fun addLong(threadId: Long) {
        if (!containsLong(threadId)) {
            val index = count
            var source = payload as LongArray
            if (index >= source.size) {
                val newSize = maxOf(index + 1, source.size * 2)
                source = source.copyOf(newSize)
                payload = source
            }
            source[index] = threadId
            if (index >= count) {
                count++
            }
        }
    }

    /**
     * Scans only the first count slots, so stale values past count never match.
     */
    fun containsLong(target: Long): Boolean {
        val size = count
        val source = payload as LongArray
        for (i in 0 until size) {
            if (source[i] == target) return true
        }
        return false
    }

    /**
     * Removes the first match by shifting later entries one slot to the left. The old last value
     * stays in the array, but it now sits past count.
     */
    fun removeLong(threadId: Long) {
        val size = count
        for (i in 0 until size) {
            val source = payload as LongArray
            if (threadId == source[i]) {
                val newSize = count - 1
                for (j in i until newSize) {
                    val src = payload as LongArray
                    val dst = payload as LongArray
                    dst[j] = src[j + 1]
                }
                count--
                return
            }
        }
    }

    /**
     * Kind 16 renders only the used part of the char buffer.
     */
    override fun toString(): String {
        if (kind == 16) {
            val name = payload as CharArray
            return String(name, 0, count)
        }
        return super.toString()
    }

    /**
     * Reads only fields declared on the runtime class, not inherited ones. A field that cannot be
     * read is logged and left out of the map.
     */
    fun serializeFields(logger: ILogger, value: Any): HashMap<String, Any?> {
        val serializedFields = HashMap<String, Any?>()
        for (field in value.javaClass.declaredFields) {
            if (!Modifier.isTransient(field.modifiers) && !Modifier.isStatic(field.modifiers)) {
                val fieldName = field.name
                try {
                    field.isAccessible = true
                    serializedFields[fieldName] = serializeValue(logger, field[value])
                    field.isAccessible = false
                } catch (e: Exception) {
                    logger.log(SentryLevel.INFO, "Cannot access field ${fieldName}.")
                }
            }
        }
        return serializedFields
    }

    /**
     * Simple and known types are returned before the cycle check, so they never enter the set. The
     * set compares with equals and hashCode, so two distinct but equal objects also count as a
     * cycle.
     */
    fun serializeValue(logger: ILogger, value: Any?): Any? {
        val seen = payload as HashSet<Any?>
        value ?: return null
        if (value is Char) return value.toString()
        if (value is Number) return value
        if (value is Boolean) return value
        if (value is String) return value
        if (value is Locale) return value.toString()

        if (value is AtomicIntegerArray) {
            val atomic = value
            val length = atomic.length()
            return (0 until length).map { i -> atomic[i] }
        }
        if (value is AtomicBoolean) return value.get()
        if (value is URI) return value.toString()
        if (value is InetAddress) return value.toString()
        if (value is UUID) return value.toString()
        if (value is Currency) return value.toString()
        if (value is Calendar) return JsonSerializationUtils.calendarToMap(value)
        if (value.javaClass.isEnum) return value.toString()

        if (seen.contains(value)) {
            logger.log(SentryLevel.INFO, "Cyclic reference detected. Calling toString() on object.")
            return value.toString()
        }
        // Example with count 2: root A makes the size 1, its child B makes it 2, and a grandchild
        // C makes it 3, which is over 2, so C becomes C.toString().
        seen.add(value)
        if (seen.size > count) {
            seen.remove(value)
            logger.log(SentryLevel.INFO, "Max depth exceeded. Calling toString() on object.")
            return value.toString()
        }

        // A failure anywhere under this value makes the whole value null. The finally block
        // removes the value from the set, so a repeated sibling that is not a cycle is serialized
        // again.
        try {
            return when {
                value.javaClass.isArray -> {
                    val length = java.lang.reflect.Array.getLength(value)
                    val list = ArrayList<Any?>()
                    for (i in 0 until length) list.add(serializeValue(logger, java.lang.reflect.Array.get(value, i)))
                    list
                }
                value is Collection<*> -> {
                    val list = ArrayList<Any?>()
                    for (elem in value) list.add(serializeValue(logger, elem))
                    list
                }
                value is Map<*, *> -> serializeMap(value, logger)
                else -> {
                    val fields = serializeFields(logger, value)
                    // An object with no serializable declared fields falls back to its toString.
                    if (fields.isEmpty()) value.toString() else fields
                }
            }
        } catch (e: Exception) {
            logger.log(SentryLevel.INFO, "Not serializing object due to throwing sub-path.", e)
            return null
        } finally {
            seen.remove(value)
        }
    }

    fun serializeMap(map: Map<*, *>, logger: ILogger): HashMap<String, Any?> {
        val result = HashMap<String, Any?>()
        for (key in map.keys) {
            val value = map[key]
            // Keys are turned into strings, so two different keys with the same text overwrite
            // each other. A null key throws here; serializeValue catches that and turns the whole
            // map into null.
            result[key!!.toString()] = if (value != null) serializeValue(logger, value) else null
        }
        return result
    }

}
