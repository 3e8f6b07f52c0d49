/*
 * StatsRecord's companion; serializer() returns the WidgetVersionEntitySerializer singleton.
 */
package app.home.serializer;

public final class StatsCompanion {

    public final kotlinx.serialization.KSerializer serializer() {
        return WidgetVersionEntitySerializer.INSTANCE;
    }
}
