package app.network2;

public final class CreateOrderRequestCompanion {

    /**
     * Always returns the one shared serializer instance.
     */
    public final lx.b_2 serializer() {
        return CreateOrderRequestSerializer.INSTANCE;
    }
}
