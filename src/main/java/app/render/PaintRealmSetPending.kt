@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.render

import android.graphics.Paint
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.util.SparseIntArray
import android.widget.ImageView
import androidx.recyclerview.widget.g2_2
import bundles.BundleFactory
import collectionhandlers.CollectionValueHandler
import app.holder3.ValueHolder
import detection.BarcodeBounds
import detection.RowIndicatorColumn
import entrystate.EntryStateHolder
import executor.TaskExecutor
import geometry.ImagePoint
import io.github.zentelin.krdb.internal.interop.LongPointerWrapper
import io.github.zentelin.krdb.internal.interop.NativePointer
import io.github.zentelin.krdb.internal.interop.n0_2
import io.github.zentelin.krdb.internal.interop.o0_2
import io.github.zentelin.krdb.internal.interop.o_2
import io.github.zentelin.krdb.internal.interop.realm_value_t
import io.github.zentelin.krdb.internal.interop.realmcJNI
import io.github.zentelin.krdb.internal.interop.y_2
import app.util9.LayoutStyleBuilder
import linkhandlers.LinkInsertHandler
import app.dispatch.TaggedHolder
import metrics.FrameMetricsListener
import navigation.NavEntry
import org.mongodb.kbson.BsonDecimal128
import org.mongodb.kbson.BsonObjectId
import queries.DispatchQueryRequest
import realm.RealmAnyHandlers
import realm.RealmAnyImpl
import realm.RealmModel
import realm.RealmReference
import realm.RealmSetBase
import realm.RealmTimestamp
import realm.RealmUuid
import realmobjects.RealmObjectBase
import realmpolicy.UpdatePolicy
import realmschema.RealmMediator
import realmstate.ManagedState
import realmtypes.RealmAnyType
import realmtypes.RealmAnyValue
import realmtypes.RealmObjectMarker
import realmtypes.RealmTimestampType
import realmtypes.RealmUuidType
import statereader.StateReader
import support.SupportFunctions
import valuehandlers.ValueInsertHandler
import java.util.Formatter
import kotlin.math.max

/** Members and roles (kinds 0, 1, 3-7) of PaintRealmSet that nothing in the app builds or calls; moved out unchanged:
 * they are copies of Compose paint, zxing PDF417, JankStats, Navigation and Realm Kotlin internals and need classes
 * that exist nowhere. */
// Old header: class PaintRealmSet : BookAdapter, RealmSetBase<RealmAnyValue?> {
private class PaintRealmSetPending {
    @JvmField
    var kind: Int = 0
    @JvmField
    var level: Int = 0
    @JvmField
    var target: Any? = null
    @JvmField
    var extra: Any? = null
    @JvmField
    var payload: Any? = null

    constructor() {
        this.kind = 5
    }

    /**
     * level starts at 3, so a first setBlendMode(3) on a fresh instance changes nothing.
     */
    constructor(paint: Paint) {
        this.kind = 0
        this.level = 3
        this.target = paint
    }

    constructor(mode: Int, extra: Int?, payload: Int?, message: String) {
        this.kind = 3
        this.level = mode
        this.target = message
        this.extra = extra
        this.payload = payload
    }

    /**
     * The array has holder.b + 2 slots. toString reads slot 0 or the last slot (level + 1) for the
     * row count and prints all level + 2 columns.
     */
    constructor(holder: g2_2, bounds: BarcodeBounds) {
        this.kind = 1
        this.target = holder
        this.level = holder.b
        this.payload = bounds
        this.extra = arrayOfNulls<ValueHolder>(level + 2)
    }

    /**
     * The saved state is written into the same bundle held in payload, so payload holds it once
     * the constructor returns.
     */
    constructor(entry: NavEntry, destinationId: Int) {
        this.kind = 6
        this.target = entry.id
        this.level = destinationId
        val stateHolder: EntryStateHolder = entry.stateHolder
        this.extra = stateHolder.arguments()
        val bundle = BundleFactory.bundleOf(*arrayOf<Pair<String, Any?>>())
        this.payload = bundle
        stateHolder.savedStateController.performSave(bundle)
    }

    constructor(state: Bundle) {
        this.kind = 6
        // The id key is required. The destination id, args and saved state are read through
        // StateReader.
        val id = state.getString("nav-entry-state:id")
            ?: SupportFunctions.missingKey("nav-entry-state:id")
        this.target = id
        this.level = StateReader.readInt("nav-entry-state:destination-id", state)
        this.extra = StateReader.readState("nav-entry-state:args", state)
        this.payload = StateReader.readState("nav-entry-state:saved-state", state)
    }

    constructor(flags: Int) {
        kind = 4

        // Nine histogram slots that stay null until filled. The listener receives this instance.
        target = arrayOfNulls<SparseIntArray>(9)
        extra = ArrayList<Any?>()
        payload = FrameMetricsListener(this)
        level = flags
    }

    /**
     * Realm set role. get, contains and erase cast target, extra and payload to these three types.
     */
    constructor(mediator: RealmMediator, reference: RealmReference, pointer: LongPointerWrapper<*>) {
        kind = 7
        this.target = mediator
        this.extra = reference
        this.payload = pointer
    }

    override fun add(element: RealmAnyValue?, updatePolicy: UpdatePolicy, cache: LinkedHashMap<Any?, Any?>): Boolean {
        return super<RealmSetBase>.add(element, updatePolicy, cache)
    }

    override fun nativePointer(): NativePointer<*> = payload as LongPointerWrapper<*>
    override fun setLevel(level: Int) { this.level = level }
    override fun reference(): RealmReference = extra as RealmReference

    override fun contains(element: RealmAnyValue?): Boolean {
        // An unmanaged object can never be in the set, so this returns false before any native
        // value is built.
        if (element != null) {
            if ((element as RealmAnyImpl).kind == RealmAnyType.OBJECT) {
                if (!ManagedState.isManaged(element.valueAs(RealmModel::class))) {
                    return false
                }
            }
        }
        // Native values built through the arena stay allocated until cleanupValues. The result is
        // copied out of foundIndex before they are released.
        val arena = TaggedHolder(23)
        val transportValue = if (element == null) arena.toRealmNull() else {
            val impl = element as RealmAnyImpl
            when (impl.kind) {
                RealmAnyType.OBJECT -> {
                    val realmObjectReference = SupportFunctions.objectReferenceOf(impl.valueAs(RealmObjectMarker::class))
                        ?: throw IllegalArgumentException("Cannot lookup unmanaged objects in realm")
                    arena.toRealmLink(realmObjectReference)
                }
                // Nested collections cannot be looked up and throw here.
                RealmAnyType.LIST,
                RealmAnyType.DICTIONARY -> throw IllegalArgumentException("Cannot pass unmanaged collections as input argument")
                else -> {
                    val transports = o_2.a
                    when (impl.kind) {
                        RealmAnyType.INT -> arena.toRealmLong(impl.asLong())
                        RealmAnyType.BOOL -> arena.toRealmBoolean(impl.asBoolean())
                        RealmAnyType.STRING -> arena.toRealmString(impl.asString())
                        RealmAnyType.BINARY -> arena.toRealmBinary(impl.asByteArray())
                        RealmAnyType.TIMESTAMP -> arena.toRealmTimestamp(impl.asInstant() as RealmTimestamp)
                        RealmAnyType.FLOAT -> arena.toRealmFloat(impl.asFloat())
                        RealmAnyType.DOUBLE -> arena.toRealmDouble(impl.asDouble())
                        RealmAnyType.DECIMAL128 -> arena.toRealmDecimal128(impl.asDecimal128())
                        RealmAnyType.OBJECT_ID -> transports.a(impl.asObjectId().d())
                        RealmAnyType.UUID -> transports.c((impl.asUuid() as RealmUuid).bytes)
                        else -> throw UnsupportedOperationException("If you want to convert a 'RealmAny' instance containing an object to a 'RealmValue' use 'realmAnyToRealmValue' (when working with 'RealmQuery') or 'realmAnyToRealmValueWithObjectImport' (when using an accessor).")
                    }
                }
            }
        }

        val pointer = payload as LongPointerWrapper<*>
        // Single-element arrays receive the native out-parameters.
        val indexToCheck = LongArray(1)
        val foundIndex = BooleanArray(1)
        try {
            realmcJNI.realm_set_find(pointer.ptr, transportValue.a, transportValue, indexToCheck, foundIndex)
        } finally {
            arena.cleanupValues()
        }
        return foundIndex[0]
    }

    override fun depth(): Int = level

    @OptIn(ExperimentalUnsignedTypes::class)
    override fun get(index: Int): RealmAnyValue? {
        val pointer = payload as LongPointerWrapper<*>
        val realmValue = realm_value_t()
        realmcJNI.realm_set_get(
            pointer.ptr, index.toLong(), realmValue.a, realmValue
        )
        val mediator = target as RealmMediator
        val objRef = extra as RealmReference

        // A null entry returns early, before the type is mapped.
        if (realmcJNI.realm_value_t_type_get(realmValue.a, realmValue) == o0_2.RLM_TYPE_NULL.nativeValue) {
            return null
        }
        return when (val type = n0_2.a(realmcJNI.realm_value_t_type_get(realmValue.a, realmValue))) {
            o0_2.RLM_TYPE_NULL -> null
            o0_2.RLM_TYPE_INT -> RealmAnyImpl(
                RealmAnyType.INT, Long::class, realmcJNI.realm_value_t_integer_get(
                    realmValue.a,
                    realmValue
                )
            )

            o0_2.RLM_TYPE_BOOL -> RealmAnyImpl(
                RealmAnyType.BOOL, Boolean::class, realmcJNI.realm_value_t__boolean_get(
                    realmValue.a,
                    realmValue
                )
            )

            o0_2.RLM_TYPE_STRING -> RealmAnyImpl(
                RealmAnyType.STRING, String::class, realmcJNI.realm_value_t_string_get(
                    realmValue.a,
                    realmValue
                )
            )

            o0_2.RLM_TYPE_BINARY -> {
                val binary = realmValue.a()
                RealmAnyImpl(
                    RealmAnyType.BINARY, ByteArray::class, realmcJNI.realm_binary_t_data_get(binary.a, binary)
                )
            }

            o0_2.RLM_TYPE_TIMESTAMP -> RealmAnyImpl(
                RealmAnyType.TIMESTAMP, RealmTimestampType::class, RealmTimestamp(y_2.b(realmValue))
            )

            o0_2.RLM_TYPE_FLOAT -> RealmAnyImpl(
                RealmAnyType.FLOAT, Float::class, realmcJNI.realm_value_t_fnum_get(
                    realmValue.a,
                    realmValue
                )
            )

            o0_2.RLM_TYPE_DOUBLE -> RealmAnyImpl(
                RealmAnyType.DOUBLE, Double::class, realmcJNI.realm_value_t_dnum_get(
                    realmValue.a,
                    realmValue
                )
            )

            o0_2.RLM_TYPE_DECIMAL128 -> {
                val decimal = realmValue.c()
                // words[0] is passed as the low 64 bits and words[1] as the high 64 bits.
                val words = realmcJNI.realm_decimal128_t_w_get(decimal.a, decimal).toULongArray()
                RealmAnyImpl(
                    RealmAnyType.DECIMAL128,
                    BsonDecimal128::class,
                    BsonDecimal128.fromIEEE754BIDEncoding(words[1], words[0])
                )
            }

            o0_2.RLM_TYPE_OBJECT_ID -> {
                // An ObjectId is 12 bytes. The native getter returns wider values, which are
                // narrowed with toByte; mapIndexed is used only for its side effect.
                val bytes = ByteArray(12)
                val objectId = realmValue.d()
                realmcJNI.realm_object_id_t_bytes_get(objectId.a, objectId)
                    .mapIndexed { i, value -> bytes[i] = value.toByte() }
                RealmAnyImpl(
                    RealmAnyType.OBJECT_ID, BsonObjectId::class, BsonObjectId(bytes)
                )
            }

            o0_2.RLM_TYPE_UUID -> {
                // A UUID is 16 bytes, narrowed the same way as the ObjectId bytes.
                val bytes = ByteArray(16)
                val uuid = realmValue.e()
                realmcJNI.realm_uuid_t_bytes_get(uuid.a, uuid)
                    .mapIndexed { i, value -> bytes[i] = value.toByte() }
                RealmAnyImpl(
                    RealmAnyType.UUID,
                    RealmUuidType::class,
                    RealmUuid(bytes)
                )
            }

            o0_2.RLM_TYPE_LINK -> {
                val value = realmcJNI.realm_value_t_type_get(realmValue.a, realmValue)
                val realmObjectBase = (if (value != o0_2.RLM_TYPE_NULL.nativeValue) {
                    SupportFunctions.linkToObject(
                        y_2.a(realmValue),
                        RealmObjectBase::class,
                        mediator,
                        objRef
                    )
                } else null) as RealmObjectBase?
                RealmAnyImpl(
                    RealmAnyType.OBJECT,
                    RealmObjectBase::class,
                    realmObjectBase!!
                )
            }

            // Lists and dictionaries inside a set are treated as a broken invariant and raise
            // IllegalStateException.
            o0_2.RLM_TYPE_LIST -> error("Set should never container lists")

            o0_2.RLM_TYPE_DICTIONARY -> error("Set should never container dictionaries")

            else ->
                throw IllegalArgumentException("Unsupported type: ${type.name}")
        }
    }

    /**
     * Prunes the codewords of one indicator column in place. A null holder does nothing.
     */
    fun pruneColumns(holder: ValueHolder?) {
        if (holder != null) {
            val defs = holder as RowIndicatorColumn
            val st2 = target as g2_2
            val _row = defs.codewords
            @Suppress("UNCHECKED_CAST")
            val row = _row as Array<g2_2?>

            // Every codeword is reset through c() before filterCodewords, so the filter sees them
            // in that state.
            for (def in row) {
                if (def != null) {
                    def.c()
                }
            }

            defs.filterCodewords(row, st2)
            val second = defs.boundingBox

            val d = second as BarcodeBounds

            val ch1: ImagePoint
            val ch2: ImagePoint
            // A left column is measured along the left edge of the bounding box, a right column
            // along the right edge.
            if (defs.isLeft) {
                ch1 = d.topLeft
                ch2 = d.bottomLeft
            } else {
                ch1 = d.topRight
                ch2 = d.bottomRight
            }

            // Corner y values are truncated to Int before they are mapped to codeword indices.
            val cStart = defs.codewordIndexForRow(ch1.y.toInt())
            val cEnd = defs.codewordIndexForRow(ch2.y.toInt())

            var ends = 1
            var lastCol = -1
            var dups = 0

            // Walks the codewords between the rows of the two chosen corners. lastCol is the last
            // accepted row number (def.f), dups counts repeats of that number, and ends keeps the
            // longest such run seen so far.
            for (c in cStart until cEnd) {
                val def = row[c] ?: continue
                val span = def.f - lastCol

                if (span == 0) {
                    dups++
                    continue
                }

                if (span == 1) {
                    ends = max(ends, dups)
                    dups = 1
                    lastCol = def.f
                    continue
                }

                // A codeword is dropped here if its row number goes backwards, is not below st2.f,
                // or jumps further ahead than there are earlier slots to check.
                if (span < 0 || (def.f >= st2.f) || (span > c)) {
                    // can't look back
                    row[c] = null
                    continue
                }

                // For a forward jump, the number of earlier slots that must be empty grows with
                // the longest run. For example, ends = 4 and span = 2 give wanted = 4, so a
                // codeword at c = 10 survives only if rows 9 down to 6 are all null.
                val wanted = if (ends <= 2) {
                    span
                } else {
                    span * (ends - 2)
                }

                // Starts as dropped when there are fewer than wanted earlier slots to inspect.
                var killed = wanted >= c

                var cc = 1
                while (cc <= wanted && !killed) {
                    killed = (row[c - cc] != null)
                    cc++
                }

                if (killed) {
                    row[c] = null
                    continue
                }

                // An accepted jump starts a new run at the new row number.
                dups = 1
                lastCol = def.f
            }
        }
    }
    /**
     * Inverse of setStrokeCap2. Any cap not listed maps to 0.
     */
    fun getStrokeCapMode(): Int {
        return when (val cap = (target as Paint).strokeCap) {
            Paint.Cap.BUTT -> 0
            Paint.Cap.ROUND -> 1
            Paint.Cap.SQUARE -> 2
            else -> 0
        }
    }

    override fun insertOrUpdate(
        element: RealmAnyValue?,
        updatePolicy: UpdatePolicy,
        cache: MutableMap<Any?, Any?>
    ): Boolean {
        // The arena is released after dispatch. The handler result is cast to Boolean.
        val arena = TaggedHolder(23)
        try {
            val res = RealmAnyHandlers.dispatch(
                arena,
                element,
                ValueInsertHandler(3, this),
                LinkInsertHandler(this, updatePolicy, cache, arena, 6),
                CollectionValueHandler(11),
                CollectionValueHandler(12)
            ) as Boolean
            return res
        } finally {
            arena.cleanupValues()
        }
    }

    /**
     * Inverse of setStrokeJoin2. Any join not listed maps to 0.
     */
    fun getStrokeJoinMode(): Int {
        return when (val join = (target as Paint).strokeJoin) {
            Paint.Join.MITER -> 0
            Paint.Join.ROUND -> 1
            Paint.Join.BEVEL -> 2
            else -> 0
        }
    }
    override fun removeValue(element: RealmAnyValue?): Boolean {
        return super<RealmSetBase>.removeValue(element)
    }

    fun setAlpha2(alpha: Float) {
        val p0 = target as Paint
        // Maps 0..1 onto 0..255 with round-half-even. For example, 0.5 gives 127.5, which rounds
        // to 128.
        p0.alpha = Math.rint((alpha * 255.0f).toDouble()).toFloat().toInt()
    }

    override fun toString(): String {
        return when (kind) {
            1 -> {
                val n = level
                @Suppress("UNCHECKED_CAST")
                val frames = extra as Array<ValueHolder?>

                @Suppress("UNCHECKED_CAST")
                val rows = ((frames[0] ?: frames[n + 1])!!.codewords as Array<g2_2?>).size

                val formatter = Formatter()

                try {
                    for (r in 0 until rows) {
                        // Prints one line per row, with f|e for each column. A missing column or
                        // codeword prints a blank cell of the same width.
                        formatter.format("CW %3d:", r)
                        for (i in 0 until n + 2) {
                            val holder = frames[i]
                            if (holder == null)
                                formatter.format("    |   ")
                            else {
                                @Suppress("UNCHECKED_CAST")
                                val _row = holder.codewords as Array<g2_2?>
                                val row = _row[r]
                                if (row == null)
                                    formatter.format("    |   ")
                                else
                                    formatter.format(" %3d|%3d", row.f, row.e)
                            }
                        }
                        formatter.format("%n")
                    }
                    formatter.toString()
                } finally {
                    // The Formatter is closed even if formatting throws.
                    formatter.close()
                }
            }

            else -> super.toString()
        }
    }

    fun setBlendMode(blendModeOrdinal: Int) {
        // level caches the last ordinal applied, so repeating the same ordinal skips the Paint
        // update.
        if (level != blendModeOrdinal) {
            level = blendModeOrdinal
            val p0 = target as Paint
            // API 29 and up applies the blend mode directly. Older versions fall back to a
            // PorterDuff xfermode.
            if (Build.VERSION.SDK_INT >= 0x1d) {
                CardLayout.applyBlendMode(p0, blendModeOrdinal)
                return
            }
            p0.setXfermode(PorterDuffXfermode(CardLayout.toPorterDuffMode(blendModeOrdinal)))
        }
    }

    override fun erase(element: RealmAnyValue?): Boolean {
        // Same conversion as contains. Erasing an unmanaged object returns false without touching
        // the native set.
        if (element != null) {
            if ((element as RealmAnyImpl).kind == RealmAnyType.OBJECT) {
                if (!ManagedState.isManaged(element.valueAs(RealmModel::class))) {
                    return false
                }
            }
        }
        val arena = TaggedHolder(23)
        val transportValue = if (element == null) arena.toRealmNull() else {
            val impl = element as RealmAnyImpl
            when (impl.kind) {
                RealmAnyType.OBJECT -> {
                    val realmObjectReference = SupportFunctions.objectReferenceOf(impl.valueAs(RealmObjectMarker::class))
                        ?: throw IllegalArgumentException("Cannot lookup unmanaged objects in realm")
                    arena.toRealmLink(realmObjectReference)
                }
                RealmAnyType.LIST,
                RealmAnyType.DICTIONARY -> throw IllegalArgumentException("Cannot pass unmanaged collections as input argument")
                else -> {
                    val transports = o_2.a
                    when (impl.kind) {
                        RealmAnyType.INT -> arena.toRealmLong(impl.asLong())
                        RealmAnyType.BOOL -> arena.toRealmBoolean(impl.asBoolean())
                        RealmAnyType.STRING -> arena.toRealmString(impl.asString())
                        RealmAnyType.BINARY -> arena.toRealmBinary(impl.asByteArray())
                        RealmAnyType.TIMESTAMP -> arena.toRealmTimestamp(impl.asInstant() as RealmTimestamp)
                        RealmAnyType.FLOAT -> arena.toRealmFloat(impl.asFloat())
                        RealmAnyType.DOUBLE -> arena.toRealmDouble(impl.asDouble())
                        RealmAnyType.DECIMAL128 -> arena.toRealmDecimal128(impl.asDecimal128())
                        RealmAnyType.OBJECT_ID -> transports.a(impl.asObjectId().d())
                        RealmAnyType.UUID -> transports.c((impl.asUuid() as RealmUuid).bytes)
                        else -> throw UnsupportedOperationException("If you want to convert a 'RealmAny' instance containing an object to a 'RealmValue' use 'realmAnyToRealmValue' (when working with 'RealmQuery') or 'realmAnyToRealmValueWithObjectImport' (when using an accessor).")
                    }
                }
            }
        }

        val pointer = payload as LongPointerWrapper<*>
        val erased = BooleanArray(1)
        try {
            realmcJNI.realm_set_erase(pointer.ptr, transportValue.a, transportValue, erased)
        } finally {
            arena.cleanupValues()
        }
        return erased[0]
    }

    fun setColor2(color: Long) {
        val option = target as Paint
        option.color = ViewBoundsHelper.toArgb(color)
    }

    fun setColorFilter2(colorFilter: ColorFilterWrapper?) {
        // payload keeps the wrapper while the Paint gets its filter. Null clears both.
        payload = colorFilter
        val p0 = target as Paint
        p0.colorFilter = colorFilter?.filter
    }

    fun setFilterBitmap2(isFilterBitmap: Int) {
        val p0 = target as Paint
        // Any nonzero value turns filtering on.
        p0.isFilterBitmap = (isFilterBitmap != 0)
    }

    fun setShader2(shader: Shader?) {
        // extra keeps the current shader, and null clears it from the Paint as well.
        extra = shader
        val p0 = target as Paint
        p0.shader = shader
    }

    fun setStrokeCap2(strokeCapMode: Int) {
        val p0 = target as Paint
        // Unknown modes fall back to BUTT, matching getStrokeCapMode.
        val cap = when (strokeCapMode) {
            0 -> Paint.Cap.BUTT
            1 -> Paint.Cap.ROUND
            2 -> Paint.Cap.SQUARE
            else -> Paint.Cap.BUTT
        }
        p0.strokeCap = cap
    }

    fun setStrokeJoin2(strokeJoinMode: Int) {
        val p0 = target as Paint
        // Unknown modes fall back to MITER, matching getStrokeJoinMode.
        val join = when (strokeJoinMode) {
            0 -> Paint.Join.MITER
            1 -> Paint.Join.ROUND
            2 -> Paint.Join.BEVEL
            else -> Paint.Join.MITER
        }
        p0.strokeJoin = join
    }

    fun setStrokeWidth2(strokeWidth: Float) {
        val p0 = target as Paint
        p0.strokeWidth = strokeWidth
    }

    fun setStyle2(style: Int) {
        val p0 = target as Paint
        // Only 1 selects STROKE. Every other value, including unknown ones, gives FILL.
        p0.style = when (style) {
            1 -> Paint.Style.STROKE
            else -> Paint.Style.FILL
        }
    }

    companion object {
        @JvmField
        var handlerThread: HandlerThread? = null

        @JvmField
        var handler: Handler? = null

        // Rounds the value to the nearest million and counts it in that bucket
        @JvmStatic
        fun countBucket(bins: SparseIntArray?, i: Long) {
            if (bins != null) {
                // Adds half a million before dividing, so values round to the nearest million. For
                // example, 1,499,999 goes to bucket 1 and 1,500,000 goes to bucket 2. Negative
                // values are never counted, and null bins do nothing.
                val j = ((i + 500000L) / 1000000L).toInt()
                if (i >= 0) {
                    bins.put(j, bins.get(j) + 1)
                }
            }
        }
    }
}
