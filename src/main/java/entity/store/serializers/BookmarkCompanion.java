/*
 * Builds Bookmark values from given fields and returns Bookmark's serializer.
 */
package entity.store.serializers;

public final class BookmarkCompanion {
    /**
     * Runs the no-arg constructor first and then overwrites its clock timestamps with the
     * arguments. A null title or note becomes an empty string.
     */
    public static Bookmark createBookmark(long createdAt, long updatedAt, String title, String note) {
        Bookmark bookmark = new Bookmark();
        if (title == null) {
            title = "";
        }
        bookmark.title = title;
        if (note == null) {
            note = "";
        }
        bookmark.note = note;
        bookmark.createdAt = createdAt;
        bookmark.updatedAt = updatedAt;
        return bookmark;
    }

    public final kotlinx.serialization.KSerializer serializer() {
        return SearchItemEntitySerializer.INSTANCE;
    }
}
