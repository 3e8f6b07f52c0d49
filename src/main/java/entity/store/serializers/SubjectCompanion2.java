/*
 * Returns the LinkedPurchaseConfirmationContextSerializer singleton from every call.
 */
package entity.store.serializers;

public final class SubjectCompanion2 {
    public final kotlinx.serialization.KSerializer serializer() {
        return LinkedPurchaseConfirmationContextSerializer.INSTANCE;
    }
}
