/*
 * Serves as SyncItem's companion: serializer() returns the NewWidgetDetailEntitySerializer
 * singleton, and create builds a SyncItem from positional values, turning each null string into an
 * empty one.
 */
package app.home.serializer;

public final class DataFactory {

    public final kotlinx.serialization.KSerializer serializer() {
        return NewWidgetDetailEntitySerializer.INSTANCE;
    }

    public static SyncItem create(long rowId, long revision, long timestamp,
                                  String type, String value, String key,
                                  String increment, String decrement,
                                  int count, long size, int flags) {
        SyncItem item = new SyncItem();
        // label has no parameter and is always set to empty, while offset is never assigned and
        // stays 0.
        item.label = "";
        item.rowId = rowId;
        item.revision = revision;
        item.timestamp = timestamp;
        // Any null string argument becomes "", so none of the result's String fields is null.
        item.type = type != null ? type : "";
        item.value = value != null ? value : "";
        item.key = key != null ? key : "";
        // Parameter and field names differ here: increment goes to extra, decrement to extra2,
        // count to priority and size to action.
        item.extra = increment != null ? increment : "";
        item.extra2 = decrement != null ? decrement : "";
        item.priority = count;
        item.action = size;
        item.flags = flags;
        return item;
    }
}
