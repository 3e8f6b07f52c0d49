/*
 * Returns the single shared BraintreePaymentRequestSerializer instance on every call.
 */
package app.network2;

public final class BraintreePaymentRequestCompanion {

    public final kotlinx.serialization.KSerializer serializer() {
        return BraintreePaymentRequestSerializer.INSTANCE;
    }
}
