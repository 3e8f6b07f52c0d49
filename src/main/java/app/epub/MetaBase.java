/*
 * Abstract base that exposes a name string and a value string, both supplied by subclasses.
 */
package app.epub;

public abstract class MetaBase {
    public abstract String getName();

    public abstract String getValue();
}
