package app.home.serializer;

public final class StatsCompanion {

    /**
     * Used as StatsRecord.Companion; returns the serializer singleton.
     */
    public final lx.b_2 serializer() {
        return WidgetVersionEntitySerializer.INSTANCE;
    }
}
