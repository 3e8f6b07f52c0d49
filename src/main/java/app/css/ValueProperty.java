/*
 * Base for properties that hold a parsed value and declare no span.
 */
package app.css;

public abstract class ValueProperty extends StyleProperty {
}
