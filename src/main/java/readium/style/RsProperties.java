/*
 * Builds the Readium CSS variable block. cssProperties first puts every --RS__ variable name with
 * a null value, then copies in the overrides map. CssStyleable.toCss drops null values, so only
 * names with a non-null override can appear in the output. The overrides map is the only state,
 * and equals and hashCode depend on it alone.
 */
package readium.style;

import builders.StyleMap;
import kotlin.collections.EmptyMap;

import java.util.Map;
import java.util.Set;

public final class RsProperties implements CssStyleable {
  /**
   * The only field: it starts as the empty map and is final, and it is what equality, hashing and
   * the tail of toString read.
   */
  public final Map overrides = EmptyMap.INSTANCE;

  /**
   * Registers the full list of column, spacing, media, color, typography and font-family variable
   * names in a fixed order, each with a null value. The overrides are applied after it, and the
   * builder's result is returned.
   */
  public final StyleMap cssProperties() {
    StyleMap builder = new StyleMap();
    builder.put("--RS__colWidth", null);
    builder.put("--RS__colCount", null);
    builder.put("--RS__colGap", null);
    builder.put("--RS__pageGutter", null);
    builder.put("--RS__flowSpacing", null);
    builder.put("--RS__paraSpacing", null);
    builder.put("--RS__paraIndent", null);
    builder.put("--RS__maxLineLength", null);
    builder.put("--RS__maxMediaWidth", null);
    builder.put("--RS__maxMediaHeight", null);
    builder.put("--RS__boxSizingMedia", null);
    builder.put("--RS__boxSizingTable", null);
    builder.put("--RS__textColor", null);
    builder.put("--RS__backgroundColor", null);
    builder.put("--RS__selectionTextColor", null);
    builder.put("--RS__selectionBackgroundColor", null);
    builder.put("--RS__linkColor", null);
    builder.put("--RS__visitedColor", null);
    builder.put("--RS__primaryColor", null);
    builder.put("--RS__secondaryColor", null);
    builder.put("--RS__typeScale", null);
    builder.put("--RS__baseFontFamily", null);
    builder.put("--RS__baseLineHeight", null);
    builder.put("--RS__oldStyleTf", null);
    builder.put("--RS__modernTf", null);
    builder.put("--RS__sansTf", null);
    builder.put("--RS__humanistTf", null);
    builder.put("--RS__monospaceTf", null);
    builder.put("--RS__serif-ja", null);
    builder.put("--RS__sans-serif-ja", null);
    builder.put("--RS__serif-ja-v", null);
    builder.put("--RS__sans-serif-ja-v", null);
    builder.put("--RS__compFontFamily", null);
    builder.put("--RS__codeFontFamily", null);

    // Runs after the fixed names are put, copying each override entry; keys and values are cast to
    // String, so any entry of another type fails with ClassCastException.
    for (Map.Entry entry : (Set<Map.Entry>) overrides.entrySet()) {
    builder.put((String) entry.getKey(), (String) entry.getValue());
    }
    return builder.build();}

  /**
   * Every listed property is always null, so two instances are equal exactly when their overrides
   * maps are equal.
   */
  public boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof RsProperties)) return false;
    RsProperties otherProperties = (RsProperties)other;
    return this.overrides.equals(otherProperties.overrides);
  }

  public int hashCode() {
    return this.overrides.hashCode();
  }

  /**
   * Prints each named property as null, followed by the overrides map.
   */
  public String toString() {
    return "RsProperties(colWidth=" + null + ", colCount=" + null + ", colGap=" + null + ", pageGutter=" + null + ", flowSpacing=" + null + ", paraSpacing=" + null + ", paraIndent=" + null + ", maxLineLength=" + null + ", maxMediaWidth=" + null + ", maxMediaHeight=" + null + ", boxSizingMedia=" + null + ", boxSizingTable=" + null + ", textColor=" + null + ", backgroundColor=" + null + ", selectionTextColor=" + null + ", selectionBackgroundColor=" + null + ", linkColor=" + null + ", visitedColor=" + null + ", primaryColor=" + null + ", secondaryColor=" + null + ", typeScale=" + null + ", baseFontFamily=" + null + ", baseLineHeight=" + null + ", oldStyleTf=" + null + ", modernTf=" + null + ", sansTf=" + null + ", humanistTf=" + null + ", monospaceTf=" + null + ", serifJa=" + null + ", sansSerifJa=" + null + ", serifJaV=" + null + ", sansSerifJaV=" + null + ", compFontFamily=" + null + ", codeFontFamily=" + null + ", overrides=" + this.overrides + ')';
  }
}
