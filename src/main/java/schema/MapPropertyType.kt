/*
 * Describes a map schema property by storage type and nullability.
 */
package schema

data class MapPropertyType(
    override val storageType: StorageType,
    override val isNullable: Boolean,
) : PropertyType
