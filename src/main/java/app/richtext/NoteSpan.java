package app.richtext;

/**
 * Set on the placeholder of a footnote reference in parsed chapter text; data is the footnote's
 * text, or its fragment id when no footnote body was found.
 */
public final class NoteSpan {
    public final String data;

    public NoteSpan(String data) {
        this.data = data;
    }
}
