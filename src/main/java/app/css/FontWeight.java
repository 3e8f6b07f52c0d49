/*
 * Weights a font-weight declaration can resolve to; only bold produces a span.
 */
package app.css;

public enum FontWeight {
    normal, bold
}
