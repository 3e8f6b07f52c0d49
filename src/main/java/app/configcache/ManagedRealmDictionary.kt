/*
 * Wraps a native dictionary of object links as a ManagedDictionaryBase. Keys pass through the
 * ManagedMapper into native values, and native realm_dictionary and realm_results calls fill
 * realm_value_t outputs. Every value read back becomes null when its type is RLM_TYPE_NULL, and
 * otherwise becomes an object through RealmObjectUtils.toRealmObject using the stored context,
 * mediator and reference. Methods that convert a key or value into native form open a TaggedHolder
 * scope and free it only after the result is built. The companion object separately evaluates
 * string and numeric filters, returning true, false, or null when the filter cannot be decided.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.configcache

import app.dispatch.TaggedHolder
import com.google.android.gms.internal.measurement.u1_2
import com.google.android.gms.internal.measurement.x1_2
import io.github.zentelin.krdb.internal.interop.LongPointerWrapper
import io.github.zentelin.krdb.internal.interop.NativePointer
import io.github.zentelin.krdb.internal.interop.e0_2
import io.github.zentelin.krdb.internal.interop.o0_2
import io.github.zentelin.krdb.internal.interop.p0_2
import io.github.zentelin.krdb.internal.interop.realm_value_t
import io.github.zentelin.krdb.internal.interop.realmcJNI
import io.github.zentelin.krdb.internal.interop.w_2
import io.github.zentelin.krdb.internal.interop.y_2
import kr.ManagedObject
import app.gms.Checks
import st.ObjectContext
import st.RealmObjectUtils
import tt.ObjectChecks
import wq.UpdatePolicy
import yb.Mediator
import zq.InternalObject
import zq.ManagedDictionaryBase
import zq.ManagedMapper
import zq.ObjectHelper
import zq.ObjectReference
import zq.RealmReference
import java.math.BigDecimal
import java.util.Collections
import java.util.Locale
import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException

/**
 * Only the five-argument constructor fills reference, mapper, pointer and context. After the
 * name-and-version constructor they stay null, so the converter, nativePointer and realmReference
 * getters fail their casts. Native lookups there would fail the same way.
 */
public abstract class ManagedRealmDictionary : ManagedDictionaryBase<Any?, ManagedObject?> {
    // Holds the mediator, or the name passed to the two-argument constructor.
    @JvmField
    val source: Any?

    @JvmField
    var versionValue: Int = 0

    /**
     * Kept as Any? and cast on each use. The getters below and every native method rely on it
     * holding a RealmReference.
     */
    @JvmField
    var reference: Any? = null

    @JvmField
    var mapper: Any? = null

    /**
     * Expected to be a LongPointerWrapper. Its ptr is the dictionary handle passed to every
     * realm_dictionary call.
     */
    @JvmField
    var pointer: Any? = null

    /**
     * May be null. It is passed through unchanged to RealmObjectUtils.toRealmObject.
     */
    @JvmField
    var context: Any? = null

    /**
     * Backed by versionValue, so the name constructor and the base class read and write the same
     * number.
     */
    override var version: Int
        get() = versionValue
        set(value) {
            versionValue = value
        }

    override val converter: ManagedMapper
        get() = mapper as ManagedMapper

    override val nativePointer: NativePointer
        get() = pointer as LongPointerWrapper

    override val realmReference: RealmReference
        get() = reference as RealmReference

    public constructor(name: String?, version: Int) {
        this.source = name
        this.versionValue = version
    }

    public constructor(
        mediator: Mediator,
        realmReference: RealmReference,
        converter: ManagedMapper?,
        nativePointer: LongPointerWrapper?,
        context: ObjectContext?
    ) {
        this.source = mediator
        this.reference = realmReference
        this.mapper = converter
        this.pointer = nativePointer
        this.context = context
    }

    /**
     * Uses reference identity, so two distinct wrappers of the same stored object compare unequal.
     */
    override fun areValuesEqual(expected: ManagedObject?, actual: ManagedObject?): Boolean {
        return expected === actual
    }

    /**
     * The key is first mapped with fromValue and then converted into a native value inside
     * memScope, so it is valid for the find call. The found flag is filled but not consulted: a
     * null-typed output value yields null.
     */
    override fun lookupValue(key: Any?): ManagedObject? {
        val memScope = TaggedHolder(23)
        val keyMapper = mapper as ManagedMapper
        val realmKey = keyMapper.convert(memScope, keyMapper.fromValue(key))
        val dictionaryPointer = pointer as LongPointerWrapper
        val found = BooleanArray(1)
        val dictionaryValue = realm_value_t()
        val ptr = dictionaryPointer.ptr
        val interopState = p0_2.a
        realmcJNI.realm_dictionary_find(ptr, realmKey.a, realmKey, dictionaryValue.a, dictionaryValue, found)
        val objectContext = context as ObjectContext?
        val objectMediator = source as Mediator?
        val objectReference = reference as RealmReference?
        val result = if (realmcJNI.realm_value_t_type_get(dictionaryValue.a, dictionaryValue)
            == o0_2.RLM_TYPE_NULL.nativeValue
        ) {
            null
        } else {
            // A non-null value is unwrapped by y_2.a and materialised with the same context,
            // mediator and reference this dictionary was built with.
            RealmObjectUtils.toRealmObject(y_2.a(dictionaryValue), objectContext, objectMediator, objectReference)
        }
        // Freed only after the result object has been built from the native output.
        memScope.free()
        return result
    }

    /**
     * Reads by position rather than by key, so no scope is needed. The native key is turned back
     * into a Kotlin key via value followed by toValue, the reverse of the path lookupValue uses.
     */
    override fun getEntryAt(index: Int): Pair<Any?, ManagedObject?> {
        val dictionaryPointer = pointer as LongPointerWrapper
        val outKey = realm_value_t()
        val outValue = realm_value_t()
        val ptr = dictionaryPointer.ptr
        val interopState = p0_2.a
        realmcJNI.realm_dictionary_get(ptr, index.toLong(), outKey.a, outKey, outValue.a, outValue)
        val keyMapper = mapper as ManagedMapper
        val key = keyMapper.toValue(keyMapper.value(outKey))
        val objectContext = context as ObjectContext?
        val objectMediator = source as Mediator?
        val objectReference = reference as RealmReference?
        val value = if (realmcJNI.realm_value_t_type_get(outValue.a, outValue)
            == o0_2.RLM_TYPE_NULL.nativeValue
        ) {
            null
        } else {
            RealmObjectUtils.toRealmObject(y_2.a(outValue), objectContext, objectMediator, objectReference)
        }
        // The value follows the same null-or-object rule as lookupValue.
        return Pair(key, value)
    }

    /**
     * An object that fails ObjectChecks.isValid is reported absent without touching native code. A
     * null value is looked up as a null native value.
     */
    override fun containsValueInternal(value: ManagedObject?): Boolean {
        if (value != null && !ObjectChecks.isValid(value as InternalObject)) {
            return false
        }
        val memScope = TaggedHolder(23)
        val dictionaryPointer = pointer as LongPointerWrapper
        val helper = ObjectHelper.instance
        var objectReference: ObjectReference? = null
        if (value != null) {
            val found = RealmObjectUtils.realmObjectReference(value)
            if (found != null) {
                objectReference = found
            }
            // A non-null object with no realm object reference is not managed, so it cannot be
            // turned into a native link and is rejected.
            if (objectReference == null) {
                throw IllegalArgumentException("Cannot lookup unmanaged objects in realm")
            }
        }
        // The conversion lives in memScope, which stays open until after the contains call has
        // written the index.
        val realmValue = memScope.toRealmValue(objectReference)
        val index = LongArray(1)
        val ptr = dictionaryPointer.ptr
        val interopState = p0_2.a
        realmcJNI.realm_dictionary_contains_value(ptr, realmValue.a, realmValue, index)
        // The native call reports -1 when the value is absent.
        val contains = index[0] != -1L
        memScope.free()
        return contains
    }

    /**
     * The overrides below only pin the ManagedDictionaryBase implementation via
     * super<ManagedDictionaryBase>. They add no behaviour of their own.
     */
    override fun containsValue(value: ManagedObject?): Boolean {
        return super<ManagedDictionaryBase>.containsValue(value)
    }

    override fun get(key: Any?): ManagedObject? {
        return super<ManagedDictionaryBase>.get(key)
    }

    override fun putValue(key: Any?, value: ManagedObject?, updatePolicy: UpdatePolicy, cache: Map<*, *>): ManagedObject? {
        return super<ManagedDictionaryBase>.putValue(key, value, updatePolicy, cache)
    }

    /**
     * w_2.c returns a pair. The first part's value is converted like any other read, and the
     * second Boolean is returned as-is next to it.
     */
    override fun findEntry(key: Any?): Pair<ManagedObject?, Boolean> {
        val memScope = TaggedHolder(23)
        val keyMapper = mapper as ManagedMapper
        val realmKey = keyMapper.convert(memScope, keyMapper.fromValue(key))
        val result = w_2.c(memScope, pointer as LongPointerWrapper, realmKey)
        val previousValue = (result.first as e0_2).a
        val objectContext = context as ObjectContext?
        val objectMediator = source as Mediator?
        val objectReference = reference as RealmReference?
        val value = if (realmcJNI.realm_value_t_type_get(previousValue.a, previousValue)
            == o0_2.RLM_TYPE_NULL.nativeValue
        ) {
            null
        } else {
            RealmObjectUtils.toRealmObject(y_2.a(previousValue), objectContext, objectMediator, objectReference)
        }
        // The value is built before memScope.free(), so the native output is read while the scope
        // is still open.
        val entry = Pair(value, result.second)
        memScope.free()
        return entry
    }

    override fun putEntry(
        key: Any?,
        value: ManagedObject?,
        updatePolicy: UpdatePolicy,
        cache: LinkedHashMap<*, *>
    ): Pair<ManagedObject?, Boolean> {
        return super<ManagedDictionaryBase>.putEntry(key, value, updatePolicy, cache)
    }

    override fun remove(key: Any?): ManagedObject? {
        return super<ManagedDictionaryBase>.remove(key)
    }

    /**
     * Reads from the given results pointer, not from this dictionary's own pointer, but
     * materialises elements with this dictionary's context, mediator and reference.
     */
    override fun getResultValue(
        resultsPointer: NativePointer,
        index: Int
    ): Any? {
        val v = realm_value_t()
        val ptr = (resultsPointer as LongPointerWrapper).ptr
        val interopState = p0_2.a
        realmcJNI.realm_results_get(ptr, index.toLong(), v.a, v)
        val objectContext = context as ObjectContext?
        val objectMediator = source as Mediator?
        val objectReference = reference as RealmReference?
        if (realmcJNI.realm_value_t_type_get(v.a, v) == o0_2.RLM_TYPE_NULL.nativeValue) {
            // A null-typed element gives null rather than an object.
            return null
        }
        return RealmObjectUtils.toRealmObject(y_2.a(v), objectContext, objectMediator, objectReference)
    }

    public abstract fun filterId(): Int

    public abstract fun isEnabled(): Boolean

    public abstract fun isScoped(): Boolean

    public companion object {
        // Inverts the result when negate is set; an undecided result stays undecided.
        @JvmStatic
        public fun applyNegation(result: Boolean?, negate: Boolean): Boolean? {
            if (result == null) {
                return null
            }
            // For example, (true, true) gives false and (false, true) gives true, while negate
            // false returns result unchanged.
            return result != negate
        }

        @JvmStatic
        public fun matchStringFilter(
            app_measurement_evaluator: String?,
            filter: x1_2,
            logger: EventLogger?
        ): Boolean? {
            Checks.checkNotNull(filter)
            var input = app_measurement_evaluator
            // Evaluation proceeds only when input is non-null, filter.p() holds and x() is not 1.
            // Type 7 also needs v() non-zero, and every other type needs q(). Anything else falls
            // through to null.
            if (input != null && filter.p() && filter.x() != 1 &&
                (if (filter.x() == 7) filter.v() != 0 else filter.q())
            ) {
                val expression_type = filter.x()
                val caseSensitive = filter.t()
                // Without case sensitivity the single expression is uppercased with
                // Locale.ENGLISH, so case mapping does not depend on the device locale. Type 2 is
                // left as-is because it is used as a regex, and type 7 is left as-is because it
                // uses the list instead.
                val expression: String? = if (!caseSensitive && expression_type != 2 && expression_type != 7) {
                    filter.r().uppercase(Locale.ENGLISH)
                } else {
                    filter.r()
                }

                var expressionList: List<String>?
                if (filter.v() == 0) {
                    expressionList = null
                } else {
                    // The list is uppercased item by item when case-insensitive. It is then
                    // wrapped as unmodifiable.
                    expressionList = filter.u()
                    if (!caseSensitive) {
                        val upperList = ArrayList<String>(expressionList.size)
                        for (item in expressionList) {
                            upperList.add(item.uppercase(Locale.ENGLISH))
                        }
                        expressionList = Collections.unmodifiableList(upperList)
                    }
                }

                // Only type 2 treats the expression as a regular expression.
                val regex = if (expression_type == 2) expression else null

                // Reject empty filters.
                if (if (expression_type == 7) expressionList != null && !expressionList.isEmpty() else expression != null) {
                    // The input is uppercased to match the uppercased expression or list. Type 2
                    // is skipped because the regex gets CASE_INSENSITIVE and UNICODE_CASE flags
                    // instead.
                    if (!caseSensitive && expression_type != 2) {
                        input = input.uppercase(Locale.ENGLISH)
                    }
                    // Shifting by one maps type 2 to regex, 3 to startsWith, 4 to endsWith, 5 to
                    // contains, 6 to equality and 7 to list membership. Example: expression "abc",
                    // case-insensitive, type 3, input "abcdef" becomes "ABCDEF" starts with "ABC",
                    // so true.
                    when (expression_type - 1) {
                        1 -> {
                            if (regex != null) {
                                val flags = if (!caseSensitive) Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE else 0
                                try {
                                    // matches() requires the whole input to match. For example,
                                    // "ab.*" matches "abc" but not "xabc".
                                    return Pattern.compile(regex, flags).matcher(input).matches()
                                } catch (e: PatternSyntaxException) {
                                    // A malformed pattern logs a warning and falls through to the
                                    // final null, leaving the filter undecided.
                                    if (logger != null) {
                                        logger.warning.log(regex, "Invalid regular expression in REGEXP audience filter. expression")
                                    }
                                }
                            }
                        }
                        2 -> return input.startsWith(expression!!)
                        3 -> return input.endsWith(expression!!)
                        4 -> return input.contains(expression!!)
                        5 -> return input == expression
                        6 -> {
                            if (expressionList != null) {
                                // Membership is an exact comparison of the whole, possibly
                                // uppercased, input against each list item.
                                return expressionList.contains(input)
                            }
                        }
                    }
                }
            }
            return null
        }

        @Suppress("NestedBlockDepth")
        @JvmStatic
        public fun matchNumericFilter(
            app_measurement_evaluator: BigDecimal,
            filter: u1_2,
            epsilon: Double
        ): Boolean? {
            Checks.checkNotNull(filter)
            if (filter.p()) {
                // Type 5 needs both u() and w(), every other type needs s(), and type 1 is never
                // evaluated. A filter failing these checks yields null.
                if (filter.z() != 1 && (if (filter.z() == 5) filter.u() && filter.w() else filter.s())) {
                    val comparison_type = filter.z()
                    var comparison_value: BigDecimal? = null
                    var min_comparison_value: BigDecimal? = null
                    var max_comparison_value: BigDecimal? = null

                    // Type 5 reads a min bound from v() and a max bound from x(). Other types read
                    // one value from t(). Any bound rejected by MeasurementUtils.isNumeric or by
                    // BigDecimal parsing makes the result null.
                    if (filter.z() == 5) {
                        if (!MeasurementUtils.isNumeric(filter.v()) || !MeasurementUtils.isNumeric(filter.x())) {
                            return null
                        }
                        try {
                            min_comparison_value = BigDecimal(filter.v())
                            max_comparison_value = BigDecimal(filter.x())
                        } catch (e: NumberFormatException) {
                            return null
                        }
                    } else {
                        if (!MeasurementUtils.isNumeric(filter.t())) {
                            return null
                        }
                        try {
                            comparison_value = BigDecimal(filter.t())
                        } catch (e: NumberFormatException) {
                            return null
                        }
                    }

                    if (if (comparison_type == 5) min_comparison_value != null else comparison_value != null) {
                        // Shifted by one, type 2 is less-than, 3 greater-than, 4 equality and 5 an
                        // inclusive range. Comparisons use compareTo, so scale is ignored: 2.0
                        // equals 2.00.
                        when (comparison_type - 1) {
                            1 -> if (comparison_value != null) {
                                return app_measurement_evaluator.compareTo(comparison_value) < 0
                            }
                            2 -> if (comparison_value != null) {
                                return app_measurement_evaluator.compareTo(comparison_value) > 0
                            }
                            3 -> if (comparison_value != null) {
                                // A non-zero epsilon turns equality into an open window of width
                                // 2·epsilon on each side. Example: value 10 with epsilon 0.5 gives
                                // (9, 11), so 10.9 is true and 9 is false. BigDecimal(epsilon)
                                // uses the double's exact binary value.
                                if (epsilon != 0.0) {
                                    return !(app_measurement_evaluator.compareTo(
                                        comparison_value.subtract(BigDecimal(epsilon).multiply(BigDecimal(2)))
                                    ) <= 0 || app_measurement_evaluator.compareTo(
                                        comparison_value.add(BigDecimal(epsilon).multiply(BigDecimal(2)))
                                    ) >= 0)
                                }
                                // With epsilon 0.0 only an exact numeric match counts.
                                return app_measurement_evaluator.compareTo(comparison_value) == 0
                            }
                            4 -> if (min_comparison_value != null) {
                                // Both ends are inclusive. Example: bounds 1 and 5 give true for 5
                                // and false for 5.01.
                                return !(app_measurement_evaluator.compareTo(min_comparison_value) < 0 ||
                                    app_measurement_evaluator.compareTo(max_comparison_value!!) > 0)
                            }
                        }
                    }
                }
            }
            // Null means undecided: the filter was not evaluable, a bound failed to parse, or the
            // type matched no branch.
            return null
        }
    }
}
