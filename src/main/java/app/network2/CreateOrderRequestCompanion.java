/*
 * Returns the single shared CreateOrderRequestSerializer instance on every call.
 */
package app.network2;

public final class CreateOrderRequestCompanion {

    public final kotlinx.serialization.KSerializer serializer() {
        return CreateOrderRequestSerializer.INSTANCE;
    }
}
