package com.pelnetec.talnenia.analytics

import io.github.zentelin.krdb.internal.interop.CollectionType
import io.github.zentelin.krdb.internal.interop.PropertyType
import io.github.zentelin.krdb.internal.interop.ValueType
import io.github.zentelin.krdb.internal.interop.p0_2
import io.github.zentelin.krdb.internal.interop.realm_value_t
import io.github.zentelin.krdb.internal.interop.realmcJNI
import io.github.zentelin.krdb.internal.interop.s
import io.github.zentelin.krdb.internal.interop.t_2
import io.github.zentelin.krdb.internal.interop.y_2
import schema.c_2
import kotlin.reflect.KClass
import kr.a_2
import kr.h_2
import zq.b1_2
import zq.c1_2
import zq.k1_2
import zq.t0_2
import zq.x_2
import zq.z0_2

/** Members of Event that nothing in the app calls; moved out unchanged: they need the object store's (Realm Kotlin) generated internals. */
// Old header: open class Event : h_2, b1_2 {
private class EventPending : h_2, b1_2 {
    /**
     * Schema description for Event: the class name, the field table, eventID as primary key, and
     * STANDARD kind. e() must describe the same nine properties that fields lists.
     */
    companion object : t0_2 {
        @JvmField
        val kClass: KClass<Event> = Event::class

        @JvmField
        val className: String = "Event"

        /**
         * Each key pairs a stored property name with its type and accessor. The keys must match
         * the names passed to j() in e() and to f.b(...) in the accessors, since lookups are by
         * string.
         */
        @JvmField
        val fields = mapOf(
            "eventID" to (String::class to Event::eventIDValue),
            "eventTimestamp" to (String::class to Event::eventTimestampValue),
            "eventName" to (String::class to Event::eventNameValue),
            "eventAttributes" to (EventAttribute::class to Event::eventAttributesValue),
            "userID" to (String::class to Event::userIDValue),
            "deviceInfo" to (DeviceInfo::class to Event::deviceInfoValue),
            "appInfo" to (AppInfo::class to Event::appInfoValue),
            "ipLocationInfo" to (IpLocationInfo::class to Event::ipLocationInfoValue),
            "networkInfo" to (NetworkInfo::class to Event::networkInfoValue),
        )

        /**
         * eventID is the key here and also the key named in classInfo in e(); keep the two in
         * step.
         */
        @JvmField
        val primaryKey: st.l = Event::eventIDValue

        @JvmField
        val classKind: c_2 = c_2.STANDARD

        override fun a(): String {
            return className
        }

        override fun b(): KClass<*> {
            return kClass
        }

        override fun c(): Map<*, *> {
            return fields
        }

        override fun d(): c_2 {
            return classKind
        }

        override fun e(): fr.d_2 {
            val flags = y_2.c()
            val classInfo = io.github.zentelin.krdb.internal.interop.b_2(0, 9L, 0L, flags, "Event", "eventID")
            val stringType = PropertyType.RLM_PROPERTY_TYPE_STRING
            val single = CollectionType.RLM_COLLECTION_TYPE_NONE
            // Only eventID passes true as the last argument, which matches its role as primary
            // key.
            val eventIdProperty: s = a10.b_2.j("eventID", stringType, single, null, false, true)
            val eventTimestampProperty: s = a10.b_2.j("eventTimestamp", stringType, single, null, false, false)
            val eventNameProperty: s = a10.b_2.j("eventName", stringType, single, null, false, false)
            val objectType = PropertyType.RLM_PROPERTY_TYPE_OBJECT
            val list = CollectionType.RLM_COLLECTION_TYPE_LIST
            // eventAttributes is the only list property; its elements are EventAttribute objects.
            val eventAttributesProperty: s = a10.b_2.j("eventAttributes", objectType, list, EventAttribute::class, false, false)
            val userIdProperty: s = a10.b_2.j("userID", stringType, single, null, false, false)
            // The four object links pass true as the fifth argument, while every string property
            // passes false.
            val deviceInfoProperty: s = a10.b_2.j("deviceInfo", objectType, single, DeviceInfo::class, true, false)
            val appInfoProperty: s = a10.b_2.j("appInfo", objectType, single, AppInfo::class, true, false)
            val ipLocationInfoProperty: s = a10.b_2.j("ipLocationInfo", objectType, single, IpLocationInfo::class, true, false)
            val networkInfoProperty: s = a10.b_2.j("networkInfo", objectType, single, NetworkInfo::class, true, false)
            val properties = listOf(
                eventIdProperty,
                eventTimestampProperty,
                eventNameProperty,
                eventAttributesProperty,
                userIdProperty,
                deviceInfoProperty,
                appInfoProperty,
                ipLocationInfoProperty,
                networkInfoProperty,
            )
            return fr.d_2(classInfo, properties)
        }

        override fun f(): Any {
            // New instances start unmanaged, with empty strings and an empty attribute list.
            return Event()
        }

        override fun g(): st.l {
            return primaryKey
        }
    }

    /**
     * Null means unmanaged. It is set through a(), and every accessor branches on it first.
     */
    @JvmField
    var realmObject: c1_2? = null

    override fun a(reference: c1_2?) {
        this.realmObject = reference
    }

    override fun b(): c1_2? {
        return realmObject
    }

    override fun hashCode(): Int {
        return z0_2.e(this)
    }

    /**
     * Objects of different runtime classes are never equal, even with identical field values.
     */
    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
            other == null -> return false
            javaClass != other.javaClass -> return false
            else -> {
                val otherObject = other as a_2
                if (!tt.c_2.C(otherObject)) return false
                if (tt.c_2.E(this) != tt.c_2.E(otherObject)) return false
                return st.g0_2.p(this) == st.g0_2.p(otherObject)
            }
        }
    }

    override fun toString(): String {
        return z0_2.f(this)
    }

    open var appInfoValue: AppInfo?
        get() {
            // Unmanaged: return the plain field without touching native storage.
            val reference = this.realmObject ?: return this.appInfo
            val objectPointer = reference.e
            reference.b()
            // The property key is resolved by name on every call, so "appInfo" must match the
            // schema name.
            val propertyKey: Long = reference.f.b("appInfo").d
            val realmValue = realm_value_t()
            val objectPtr = objectPointer.`getPtr$cinterop_release`()
            p0_2.a
            realmcJNI.realm_get_value(objectPtr, propertyKey, realmValue.a, realmValue)
            // A null link reads back as null. Otherwise the value is read again into linkValue,
            // and that copy is turned into an AppInfo bound to the same mediator and owner.
            val linked: b1_2? = if (realmcJNI.realm_value_t_type_get(realmValue.a, realmValue) == ValueType.RLM_TYPE_NULL.nativeValue) {
                null
            } else {
                val linkValue = realm_value_t()
                realmcJNI.realm_get_value(objectPointer.`getPtr$cinterop_release`(), propertyKey, linkValue.a, linkValue)
                st.g0_2.K(y_2.a(linkValue), AppInfo::class, reference.d, reference.c)
            }
            return linked as AppInfo?
        }
        set(value) {
            var managedValue: a_2? = value
            val reference = this.realmObject
            if (reference == null) {
                this.appInfo = value
                return
            }
            val updatePolicy = wq.a_2.ALL
            val cache = LinkedHashMap<a_2, a_2>()
            reference.b()
            val propertyKey: Long = reference.f.b("appInfo").d
            reference.b()
            val mediator = reference.d
            val owner = reference.c
            // There are three cases. A null value clears the link. A value already managed must
            // belong to this owner or the assignment throws. An unmanaged value is first copied in
            // with policy ALL.
            if (value != null) {
                val valueReference = value.b()
                if (valueReference != null) {
                    // A value managed under a different owner is rejected rather than linked.
                    if (valueReference.c != owner) {
                        throw IllegalArgumentException("Cannot import an outdated object. Use findLatest(object) to find an\nup-to-date version of the object in the given context before importing\nit.")
                    }
                } else {
                    managedValue = k1_2.a(mediator, owner.m(), value, updatePolicy, cache)
                }
            } else {
                managedValue = null
            }
            // Only a managed object can be linked, so an unmanaged value must be replaced by its
            // imported copy before this point.
            val linkReference: c1_2? = if (managedValue != null) st.g0_2.t(managedValue) else null
            val scope = ai.b_2(23)
            val realmValue = scope.F(linkReference)
            val objectPtr = reference.e.`getPtr$cinterop_release`()
            p0_2.a
            realmcJNI.realm_set_value(objectPtr, propertyKey, realmValue.a, realmValue, false)
            // y() is called only after the native write that uses realmValue from this scope.
            scope.y()
        }

    open var deviceInfoValue: DeviceInfo?
        get() {
            // Unmanaged: return the plain field.
            val reference = this.realmObject ?: return this.deviceInfo
            val objectPointer = reference.e
            reference.b()
            val propertyKey: Long = reference.f.b("deviceInfo").d
            val realmValue = realm_value_t()
            val objectPtr = objectPointer.`getPtr$cinterop_release`()
            p0_2.a
            realmcJNI.realm_get_value(objectPtr, propertyKey, realmValue.a, realmValue)
            val linked: b1_2? = if (realmcJNI.realm_value_t_type_get(realmValue.a, realmValue) == ValueType.RLM_TYPE_NULL.nativeValue) {
                null
            } else {
                val linkValue = realm_value_t()
                realmcJNI.realm_get_value(objectPointer.`getPtr$cinterop_release`(), propertyKey, linkValue.a, linkValue)
                st.g0_2.K(y_2.a(linkValue), DeviceInfo::class, reference.d, reference.c)
            }
            return linked as DeviceInfo?
        }
        set(value) {
            var managedValue: a_2? = value
            val reference = this.realmObject
            if (reference == null) {
                this.deviceInfo = value
                return
            }
            val updatePolicy = wq.a_2.ALL
            val cache = LinkedHashMap<a_2, a_2>()
            reference.b()
            val propertyKey: Long = reference.f.b("deviceInfo").d
            reference.b()
            val mediator = reference.d
            val owner = reference.c
            if (value != null) {
                val valueReference = value.b()
                if (valueReference != null) {
                    if (valueReference.c != owner) {
                        throw IllegalArgumentException("Cannot import an outdated object. Use findLatest(object) to find an\nup-to-date version of the object in the given context before importing\nit.")
                    }
                } else {
                    managedValue = k1_2.a(mediator, owner.m(), value, updatePolicy, cache)
                }
            } else {
                managedValue = null
            }
            val linkReference: c1_2? = if (managedValue != null) st.g0_2.t(managedValue) else null
            val scope = ai.b_2(23)
            val realmValue = scope.F(linkReference)
            val objectPtr = reference.e.`getPtr$cinterop_release`()
            p0_2.a
            realmcJNI.realm_set_value(objectPtr, propertyKey, realmValue.a, realmValue, false)
            scope.y()
        }

    open var ipLocationInfoValue: IpLocationInfo?
        get() {
            // Unmanaged: return the plain field.
            val reference = this.realmObject ?: return this.ipLocationInfo
            val objectPointer = reference.e
            reference.b()
            val propertyKey: Long = reference.f.b("ipLocationInfo").d
            val realmValue = realm_value_t()
            val objectPtr = objectPointer.`getPtr$cinterop_release`()
            p0_2.a
            realmcJNI.realm_get_value(objectPtr, propertyKey, realmValue.a, realmValue)
            val linked: b1_2? = if (realmcJNI.realm_value_t_type_get(realmValue.a, realmValue) == ValueType.RLM_TYPE_NULL.nativeValue) {
                null
            } else {
                val linkValue = realm_value_t()
                realmcJNI.realm_get_value(objectPointer.`getPtr$cinterop_release`(), propertyKey, linkValue.a, linkValue)
                st.g0_2.K(y_2.a(linkValue), IpLocationInfo::class, reference.d, reference.c)
            }
            return linked as IpLocationInfo?
        }
        set(value) {
            var managedValue: a_2? = value
            val reference = this.realmObject
            if (reference == null) {
                this.ipLocationInfo = value
                return
            }
            val updatePolicy = wq.a_2.ALL
            val cache = LinkedHashMap<a_2, a_2>()
            reference.b()
            val propertyKey: Long = reference.f.b("ipLocationInfo").d
            reference.b()
            val mediator = reference.d
            val owner = reference.c
            if (value != null) {
                val valueReference = value.b()
                if (valueReference != null) {
                    if (valueReference.c != owner) {
                        throw IllegalArgumentException("Cannot import an outdated object. Use findLatest(object) to find an\nup-to-date version of the object in the given context before importing\nit.")
                    }
                } else {
                    managedValue = k1_2.a(mediator, owner.m(), value, updatePolicy, cache)
                }
            } else {
                managedValue = null
            }
            val linkReference: c1_2? = if (managedValue != null) st.g0_2.t(managedValue) else null
            val scope = ai.b_2(23)
            val realmValue = scope.F(linkReference)
            val objectPtr = reference.e.`getPtr$cinterop_release`()
            p0_2.a
            realmcJNI.realm_set_value(objectPtr, propertyKey, realmValue.a, realmValue, false)
            scope.y()
        }

    open var networkInfoValue: NetworkInfo?
        get() {
            // Unmanaged: return the plain field.
            val reference = this.realmObject ?: return this.networkInfo
            val objectPointer = reference.e
            reference.b()
            val propertyKey: Long = reference.f.b("networkInfo").d
            val realmValue = realm_value_t()
            val objectPtr = objectPointer.`getPtr$cinterop_release`()
            p0_2.a
            realmcJNI.realm_get_value(objectPtr, propertyKey, realmValue.a, realmValue)
            val linked: b1_2? = if (realmcJNI.realm_value_t_type_get(realmValue.a, realmValue) == ValueType.RLM_TYPE_NULL.nativeValue) {
                null
            } else {
                val linkValue = realm_value_t()
                realmcJNI.realm_get_value(objectPointer.`getPtr$cinterop_release`(), propertyKey, linkValue.a, linkValue)
                st.g0_2.K(y_2.a(linkValue), NetworkInfo::class, reference.d, reference.c)
            }
            return linked as NetworkInfo?
        }
        set(value) {
            var managedValue: a_2? = value
            val reference = this.realmObject
            if (reference == null) {
                this.networkInfo = value
                return
            }
            val updatePolicy = wq.a_2.ALL
            val cache = LinkedHashMap<a_2, a_2>()
            reference.b()
            val propertyKey: Long = reference.f.b("networkInfo").d
            reference.b()
            val mediator = reference.d
            val owner = reference.c
            if (value != null) {
                val valueReference = value.b()
                if (valueReference != null) {
                    if (valueReference.c != owner) {
                        throw IllegalArgumentException("Cannot import an outdated object. Use findLatest(object) to find an\nup-to-date version of the object in the given context before importing\nit.")
                    }
                } else {
                    managedValue = k1_2.a(mediator, owner.m(), value, updatePolicy, cache)
                }
            } else {
                managedValue = null
            }
            val linkReference: c1_2? = if (managedValue != null) st.g0_2.t(managedValue) else null
            val scope = ai.b_2(23)
            val realmValue = scope.F(linkReference)
            val objectPtr = reference.e.`getPtr$cinterop_release`()
            p0_2.a
            realmcJNI.realm_set_value(objectPtr, propertyKey, realmValue.a, realmValue, false)
            scope.y()
        }

    open var eventAttributesValue: kr.g_2<EventAttribute>
        get() {
            // Unmanaged: the field's own list is returned, so changes to it change this event.
            val reference = this.realmObject ?: return this.eventAttributes
            val elementClass = EventAttribute::class
            // The operator kind follows the element class. With a companion it depends on EMBEDDED
            // versus other kinds. Without one it is REALM_ANY for kr.d_2, else PRIMITIVE.
            val elementCompanion: t0_2? = dr.c_2.a(elementClass)
            val operatorType = if (elementCompanion == null) {
                if (elementClass == kr.d_2::class) zq.d_2.REALM_ANY else zq.d_2.PRIMITIVE
            } else {
                if (elementCompanion.d() == c_2.EMBEDDED) zq.d_2.EMBEDDED_OBJECT else zq.d_2.REALM_OBJECT
            }
            // This returns a list bound to the native property, not a snapshot.
            return z0_2.d(reference, reference.f.b("eventAttributes"), elementClass, operatorType, false)
        }
        set(value) {
            val reference = this.realmObject
            if (reference == null) {
                // Unmanaged assignment stores the given list itself, not a copy.
                this.eventAttributes = value
                return
            }
            val updatePolicy = wq.a_2.ALL
            val cache = LinkedHashMap<a_2, a_2>()
            val elementClass = EventAttribute::class
            val elementCompanion: t0_2? = dr.c_2.a(elementClass)
            val operatorType = if (elementCompanion == null) {
                if (elementClass == kr.d_2::class) zq.d_2.REALM_ANY else zq.d_2.PRIMITIVE
            } else {
                if (elementCompanion.d() == c_2.EMBEDDED) zq.d_2.EMBEDDED_OBJECT else zq.d_2.REALM_OBJECT
            }
            val managedList = z0_2.d(reference, reference.f.b("eventAttributes"), elementClass, operatorType, false)
            // Only a list of type x_2 carries a native pointer that can match this property's own
            // list.
            if (value is x_2<*>) {
                val ownPointer = managedList.a
                val otherPointer = value.a
                val ownPtr = ownPointer.`getPtr$cinterop_release`()
                val otherPtr = otherPointer.`getPtr$cinterop_release`()
                p0_2.a
                // Assigning the list to itself leaves it untouched
                if (realmcJNI.realm_equals(ownPtr, otherPtr)) {
                    return
                }
            }
            // Clearing first would empty the source too if value were this same list. The
            // realm_equals check above returns early in that case.
            managedList.clear()
            // Every element of value is written in after the clear with policy ALL. An empty value
            // leaves the stored list empty.
            managedList.b.z(managedList.q(), value, updatePolicy, cache)
        }

    open var eventIDValue: String
        get() {
            // Unmanaged: return the plain field.
            val reference = this.realmObject ?: return this.eventID
            val propertyKey: Long = reference.f.b("eventID").d
            val objectPointer = reference.e
            val realmValue = realm_value_t()
            val objectPtr = objectPointer.`getPtr$cinterop_release`()
            p0_2.a
            realmcJNI.realm_get_value(objectPtr, propertyKey, realmValue.a, realmValue)
            val value: realm_value_t? = if (realmcJNI.realm_value_t_type_get(realmValue.a, realmValue) == ValueType.RLM_TYPE_NULL.nativeValue) null else realmValue
            // A null stored value makes the cast to String fail, so this getter never returns
            // null.
            return value?.let { realmcJNI.realm_value_t_string_get(it.a, it) } as String
        }
        set(value) {
            val reference = this.realmObject
            if (reference == null) {
                this.eventID = value
                return
            }
            val metadata = reference.f
            reference.b()
            val propertyKey: Long = metadata.b("eventID").d
            val primaryKeyProperty = metadata.f
            val primaryKey: t_2? = if (primaryKeyProperty != null) t_2(primaryKeyProperty.d) else null
            // Writing the primary-key property of a managed object throws. For Event that property
            // is eventID, so this setter rejects any change once the object is managed.
            if (primaryKey != null && t_2.a(propertyKey, primaryKey)) {
                val property = metadata.a(primaryKey.a)!!
                throw IllegalArgumentException("Cannot update primary key property '${reference.a}.${property.b}'")
            }
            val updatePolicy = wq.a_2.ERROR
            val scope = ai.b_2(23)
            // Only reached when the property is not the primary key.
            val realmValue = scope.L(value)
            val objectPtr = reference.e.`getPtr$cinterop_release`()
            p0_2.a
            realmcJNI.realm_set_value(objectPtr, propertyKey, realmValue.a, realmValue, false)
            scope.y()
        }

    open var eventNameValue: String
        get() {
            // Unmanaged: return the plain field.
            val reference = this.realmObject ?: return this.eventName
            val propertyKey: Long = reference.f.b("eventName").d
            val objectPointer = reference.e
            val realmValue = realm_value_t()
            val objectPtr = objectPointer.`getPtr$cinterop_release`()
            p0_2.a
            realmcJNI.realm_get_value(objectPtr, propertyKey, realmValue.a, realmValue)
            val value: realm_value_t? = if (realmcJNI.realm_value_t_type_get(realmValue.a, realmValue) == ValueType.RLM_TYPE_NULL.nativeValue) null else realmValue
            // A null stored value makes the cast to String fail instead of returning null.
            return value?.let { realmcJNI.realm_value_t_string_get(it.a, it) } as String
        }
        set(value) {
            val reference = this.realmObject
            if (reference == null) {
                this.eventName = value
                return
            }
            val metadata = reference.f
            reference.b()
            val propertyKey: Long = metadata.b("eventName").d
            val primaryKeyProperty = metadata.f
            val primaryKey: t_2? = if (primaryKeyProperty != null) t_2(primaryKeyProperty.d) else null
            // The same primary-key guard as eventIDValue. It passes here because eventName is not
            // the key.
            if (primaryKey != null && t_2.a(propertyKey, primaryKey)) {
                val property = metadata.a(primaryKey.a)!!
                throw IllegalArgumentException("Cannot update primary key property '${reference.a}.${property.b}'")
            }
            val updatePolicy = wq.a_2.ERROR
            val scope = ai.b_2(23)
            val realmValue = scope.L(value)
            val objectPtr = reference.e.`getPtr$cinterop_release`()
            p0_2.a
            realmcJNI.realm_set_value(objectPtr, propertyKey, realmValue.a, realmValue, false)
            scope.y()
        }

    open var eventTimestampValue: String
        get() {
            // Unmanaged: return the plain field.
            val reference = this.realmObject ?: return this.eventTimestamp
            val propertyKey: Long = reference.f.b("eventTimestamp").d
            val objectPointer = reference.e
            val realmValue = realm_value_t()
            val objectPtr = objectPointer.`getPtr$cinterop_release`()
            p0_2.a
            realmcJNI.realm_get_value(objectPtr, propertyKey, realmValue.a, realmValue)
            val value: realm_value_t? = if (realmcJNI.realm_value_t_type_get(realmValue.a, realmValue) == ValueType.RLM_TYPE_NULL.nativeValue) null else realmValue
            // A null stored value makes the cast to String fail instead of returning null.
            return value?.let { realmcJNI.realm_value_t_string_get(it.a, it) } as String
        }
        set(value) {
            val reference = this.realmObject
            if (reference == null) {
                this.eventTimestamp = value
                return
            }
            val metadata = reference.f
            reference.b()
            val propertyKey: Long = metadata.b("eventTimestamp").d
            val primaryKeyProperty = metadata.f
            val primaryKey: t_2? = if (primaryKeyProperty != null) t_2(primaryKeyProperty.d) else null
            // The same primary-key guard as eventIDValue. It passes here because eventTimestamp is
            // not the key.
            if (primaryKey != null && t_2.a(propertyKey, primaryKey)) {
                val property = metadata.a(primaryKey.a)!!
                throw IllegalArgumentException("Cannot update primary key property '${reference.a}.${property.b}'")
            }
            val updatePolicy = wq.a_2.ERROR
            val scope = ai.b_2(23)
            val realmValue = scope.L(value)
            val objectPtr = reference.e.`getPtr$cinterop_release`()
            p0_2.a
            realmcJNI.realm_set_value(objectPtr, propertyKey, realmValue.a, realmValue, false)
            scope.y()
        }

    open var userIDValue: String
        get() {
            // Unmanaged: return the plain field.
            val reference = this.realmObject ?: return this.userID
            val propertyKey: Long = reference.f.b("userID").d
            val objectPointer = reference.e
            val realmValue = realm_value_t()
            val objectPtr = objectPointer.`getPtr$cinterop_release`()
            p0_2.a
            realmcJNI.realm_get_value(objectPtr, propertyKey, realmValue.a, realmValue)
            val value: realm_value_t? = if (realmcJNI.realm_value_t_type_get(realmValue.a, realmValue) == ValueType.RLM_TYPE_NULL.nativeValue) null else realmValue
            // A null stored value makes the cast to String fail instead of returning null.
            return value?.let { realmcJNI.realm_value_t_string_get(it.a, it) } as String
        }
        set(value) {
            val reference = this.realmObject
            if (reference == null) {
                this.userID = value
                return
            }
            val metadata = reference.f
            reference.b()
            val propertyKey: Long = metadata.b("userID").d
            val primaryKeyProperty = metadata.f
            val primaryKey: t_2? = if (primaryKeyProperty != null) t_2(primaryKeyProperty.d) else null
            // The same primary-key guard as eventIDValue. It passes here because userID is not the
            // key.
            if (primaryKey != null && t_2.a(propertyKey, primaryKey)) {
                val property = metadata.a(primaryKey.a)!!
                throw IllegalArgumentException("Cannot update primary key property '${reference.a}.${property.b}'")
            }
            val updatePolicy = wq.a_2.ERROR
            val scope = ai.b_2(23)
            val realmValue = scope.L(value)
            val objectPtr = reference.e.`getPtr$cinterop_release`()
            p0_2.a
            realmcJNI.realm_set_value(objectPtr, propertyKey, realmValue.a, realmValue, false)
            scope.y()
        }
}
