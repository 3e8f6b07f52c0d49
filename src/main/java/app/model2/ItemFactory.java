/*
 * Builds CloudNotificationItem objects from raw values, turning null strings into empty strings
 * and null boxed numbers into fixed defaults, and hands out the serializer for items.
 */
package app.model2;

public final class ItemFactory {
    
    /**
     * Creates a new [CloudNotificationItem], replacing null optional parameters with defaults.
     */
    @org.jetbrains.annotations.NotNull()
    public static CloudNotificationItem create(long id, @org.jetbrains.annotations.Nullable()
    java.lang.String title, @org.jetbrains.annotations.Nullable()
    java.lang.String content, @org.jetbrains.annotations.Nullable()
    java.lang.String publishedAt, int priority, int notificationId, int obtainedAt, int type, @org.jetbrains.annotations.Nullable()
    java.lang.Long startAt, @org.jetbrains.annotations.Nullable()
    java.lang.Long endAt, @org.jetbrains.annotations.Nullable()
    java.lang.Integer status) {
        CloudNotificationItem item = new CloudNotificationItem();
        item.title = "";
        item.content = "";
        item.publishedAt = "";
        item.status = 1;
        item.id = id;
        // Each null string becomes "", so callers never see null title, content or publishedAt.
        item.title = title == null ? "" : title;
        item.content = content == null ? "" : content;
        item.publishedAt = publishedAt == null ? "" : publishedAt;
        item.priority = priority;
        item.notificationId = notificationId;
        item.obtainedAt = obtainedAt;
        item.type = type;
        // Example: a null startAt gives 0, and a startAt of 1500 gives 1500; endAt follows the
        // same rule.
        item.startAt = startAt != null ? startAt.longValue() : 0L;
        item.endAt = endAt != null ? endAt.longValue() : 0L;
        // A null status becomes 1, not 0 as for startAt and endAt.
        item.status = status != null ? status.intValue() : 1;
        return item;
    }
    
    /**
     * Returns the shared ItemSerializer instance instead of creating one per call.
     */
    @org.jetbrains.annotations.NotNull()
    public final kotlinx.serialization.KSerializer serializer() {
        return ItemSerializer.INSTANCE;
    }
}
