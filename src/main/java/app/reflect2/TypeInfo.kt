package app.reflect2

import kotlin.reflect.KType as KotlinType
import kotlin.reflect.KClass
import java.lang.reflect.Type

/**
 * Type information: the class [type], the Java [reifiedType] and the optional [kotlinType].
 *
 * @property type The class of the type.
 * @property reifiedType The Java [Type].
 * @property kotlinType The Kotlin type, or `null` when there is none.
 */
class TypeInfo(
    @JvmField val reifiedType: Type,
    @JvmField val type: KClass<*>,
    @JvmField val kotlinType: KotlinType?,
) {
    /**
     * All three fields must match, and a null kotlinType is equal only to another null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TypeInfo) return false
        if (type != other.type) return false
        if (reifiedType != other.reifiedType) return false
        if (kotlinType != other.kotlinType) return false
        return true
    }

    /**
     * Stays consistent with equals. For example, hashes 1 and 2 with a null kotlinType give (1 +
     * 2*31)*31 = 1953.
     */
    override fun hashCode(): Int {
        val result = (reifiedType.hashCode() + type.hashCode() * 31) * 31
        return result + (kotlinType?.hashCode() ?: 0)
    }

    override fun toString(): String =
        "TypeInfo(type=$type, reifiedType=$reifiedType, kotlinType=$kotlinType)"
}
