package app.network2;

public final class CreatePrepayOrderCompanion {

    public final lx.b_2 serializer() {
        // Always returns the one shared serializer instance.
        return CreatePrepayOrderSerializer.INSTANCE;
    }
}
