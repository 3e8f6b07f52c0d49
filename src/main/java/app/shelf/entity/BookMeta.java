/*
 * Serializable book record whose main constructor copies fields from an app.library.BookProgress,
 * with defaults for anything the source leaves unset.
 */
package app.shelf.entity;

import java.util.TimeZone;

@kotlinx.serialization.Serializable
public final class BookMeta {
    public static final AppDatabaseHolder Companion = new AppDatabaseHolder();
    public String bookId;
    public String title;
    public String author;
    public int progress;
    public String cover;
    public int format;
    public long lastOpenedTime;
    public int state;

    /**
     * Every field first gets a default and is then overwritten from source. Only cover keeps a
     * fallback, because a null summary becomes "". For example, title takes getResourceTypeId()
     * and state takes getVersionCode(), replacing the default 1.
     */
    public BookMeta(app.library.BookProgress source) {
        super();
        this.bookId = "";
        this.title = "";
        this.author = "";
        this.progress = -1;
        this.cover = "";
        TimeZone zone = TimeZone.getDefault();
        this.lastOpenedTime = System.currentTimeMillis();
        this.state = 1;
        this.bookId = source.getResourceId();
        this.title = source.getResourceTypeId();
        this.author = source.getPagePath();
        this.format = source.getFirstWordOffset();
        this.progress = source.getProgress();
        String summary = source.getSummary();
        String coverValue;
        if (summary == null) {
            coverValue = "";
        } else {
            coverValue = summary;
        }

        this.cover = coverValue;
        this.state = source.getVersionCode();
        this.lastOpenedTime = source.getLastUpdateTime();
    }

    /**
     * Leaves every field at its JVM default (null strings, zero numbers), not the "" and -1
     * defaults of the copying constructor.
     */
    public BookMeta() {
    }

}
