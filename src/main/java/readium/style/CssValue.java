/*
 * Common contract for anything that renders itself as CSS text through toCss.
 */
package readium.style;

public interface CssValue {
  String toCss();
}
