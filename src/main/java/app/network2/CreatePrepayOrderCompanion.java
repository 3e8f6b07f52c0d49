/*
 * Returns the single shared CreatePrepayOrderSerializer instance on every call.
 */
package app.network2;

public final class CreatePrepayOrderCompanion {

    public final kotlinx.serialization.KSerializer serializer() {
        return CreatePrepayOrderSerializer.INSTANCE;
    }
}
