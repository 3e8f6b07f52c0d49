/*
 * Returns the serializer supplied by the PaymentAmountRequest companion, with no caching here.
 */
package app.network2;

public final class PaymentAmountRequestCompanion {

    public final kotlinx.serialization.KSerializer serializer() {
        return com.pelnetec.talnenia.network.PaymentAmountRequest.Companion.serializer();
    }
}
