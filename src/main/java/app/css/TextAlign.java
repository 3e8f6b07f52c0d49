/*
 * Alignments for text-align; justify is the default StyleParser assigns.
 */
package app.css;

public enum TextAlign {
    left, right, center, justify
}
