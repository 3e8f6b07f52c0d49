/*
 * Wraps the integer type code that StyleParser switches on for each property name.
 */
package app.css;

public final class StyleKey {
    public final int type;

    public StyleKey(int type) {
        this.type = type;
    }
}
