/*
 * Border line styles: none, plus the three keywords BorderProperty compares against.
 */
package app.css;

public enum BorderStyle {
    none, solid, dotted, dashed
}
