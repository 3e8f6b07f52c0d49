/*
 * Value object for a font source identified by an Href. preload is not stored but fixed at false,
 * so equality and hashing depend only on href.
 */
package app.reader.model;

import direction.Href;

public final class FontFaceSource {

    public final Href href;

    public FontFaceSource(Href body) {
        this.href = body;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FontFaceSource)) {
            return false;
        }
        FontFaceSource that = (FontFaceSource) obj;
        if (!this.href.equals(that.href)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Boolean.hashCode(false) is 1237, so an href hashing to 10 gives 10 * 31 + 1237 = 1547.
        return Boolean.hashCode(false) + (this.href.hashCode() * 31);
    }

    public final String toString() {
        return "FontFaceSource(href=" + this.href + ", preload=" + false + ")";
    }
}
