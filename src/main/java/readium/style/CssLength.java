/*
 * Marker for CSS values that are lengths; Percent and Rem implement it.
 */
package readium.style;

public interface CssLength extends readium.style.CssValue {
}
