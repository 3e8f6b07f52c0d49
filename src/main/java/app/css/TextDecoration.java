/*
 * Decorations for text-decoration; line_through stands for the keyword line-through.
 */
package app.css;

public enum TextDecoration {
    none, underline, line_through
}
