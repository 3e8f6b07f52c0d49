/*
 * Final class with no members; LicenseType uses it as the type of its Companion field.
 */
package entity.store.serializers;

public final class EmptyMarker {
}
