package app.network2;

public final class PaymentAmountRequestCompanion {

    /**
     * Always returns the one shared serializer instance.
     */
    public final lx.b_2 serializer() {
        return PaymentAmountRequestSerializer.INSTANCE;
    }
}
