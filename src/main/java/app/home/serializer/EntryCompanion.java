/*
 * SyncBatch's companion; serializer() returns the WidgetContainerCombineEntitySerializer
 * singleton.
 */
package app.home.serializer;

public final class EntryCompanion {

    public final kotlinx.serialization.KSerializer serializer() {
        return WidgetContainerCombineEntitySerializer.INSTANCE;
    }
}
