/*
 * Empty class; ProductType keeps an instance of it as its Companion field.
 */
package entity.store.serializers;

public final class Constants {
}
