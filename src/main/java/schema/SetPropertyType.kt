/*
 * Describes a set schema property by storage type and nullability.
 */
package schema

data class SetPropertyType(
    override val storageType: StorageType,
    override val isNullable: Boolean,
) : PropertyType
