/*
 * Serializable note holding an id, creation text and content; its companion is QueryDriver.
 */
package app.shelf.entity;

@kotlinx.serialization.Serializable
public final class NoteData {
    public static final QueryDriver Companion = new QueryDriver();
    public String noteId;
    public String createdAt;
    public String content;

}
