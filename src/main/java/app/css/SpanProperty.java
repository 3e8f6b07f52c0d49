/*
 * Base for properties rendered through the object that createSpan builds, which may be null.
 */
package app.css;

public abstract class SpanProperty extends StyleProperty {
    public abstract Object createSpan();
}
