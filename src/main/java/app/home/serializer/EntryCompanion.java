package app.home.serializer;

public final class EntryCompanion {

    /**
     * Used as SyncBatch.Companion; returns the serializer singleton.
     */
    public final lx.b_2 serializer() {
        return WidgetContainerCombineEntitySerializer.INSTANCE;
    }
}
