/*
 * Serializable reader display settings whose Companion is SpanSpec.
 */
package app.shelf.entity;

import java.util.ArrayList;
import app.support2.ProviderFactory;

@kotlinx.serialization.Serializable
public final class ReaderSettings {
    public static final SpanSpec Companion = new SpanSpec();
    /**
     * Only slot eight has a lazily built serializer, from ProviderFactory(18); the null slots use
     * the default.
     */
    public static final kotlin.Lazy[] childSerializers = {null, null, null, null, null, null, null, null, kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.PUBLICATION, new ProviderFactory(18)), null};
    public boolean isNightMode;
    public int fontSize;
    public int lineSpacing;
    public int pageTurnMode;
    public int brightness;
    public String language;
    public String fontName;
    public Boolean isLocked;
    public String themeName;
    public ArrayList highlights;

    /**
     * Strings start empty, fontSize and pageTurnMode start at 1, and highlights starts as an empty
     * list. The other fields keep JVM defaults, so isLocked is null.
     */
    public ReaderSettings() {
        this.fontName = "";
        this.themeName = "";
        this.language = "";
        this.pageTurnMode = 1;
        this.fontSize = 1;
        this.highlights = new ArrayList<>();
    }

    /**
     * Leaves every field at its JVM default, so highlights and all strings are null.
     */
    public ReaderSettings(int seenFields) {
    }

}
