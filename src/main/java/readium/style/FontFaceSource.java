/*
 * Wraps a font href as an immutable value object. Equality uses only the href, while hashCode and
 * toString also include a fixed preload of false.
 */
package readium.style;

public final class FontFaceSource {
  public final direction.Href href;

  public FontFaceSource(direction.Href href) {
    super();
    this.href = href;
  }
  public boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof FontFaceSource)) return false;
    FontFaceSource otherSource = (FontFaceSource)other;
    return this.href.equals(otherSource.href);
  }

  public int hashCode() {
    int hash = this.href.hashCode();
    // Adds the hash of a constant false, so sources with equal hrefs always hash alike.
    return hash * 31 + Boolean.hashCode(false);
  }

  public String toString() {
    return "FontFaceSource(href=" + this.href + ", preload=false)";
  }
}
