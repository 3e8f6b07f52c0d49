package app.network2;

public final class BraintreePaymentRequestCompanion {

    /**
     * Always returns the one shared serializer instance.
     */
    public final lx.b_2 serializer() {
        return BraintreePaymentRequestSerializer.INSTANCE;
    }
}
