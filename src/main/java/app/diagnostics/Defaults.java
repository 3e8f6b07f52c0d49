/*
 * Holds one shared DefaultProvider instance, created once when this class is initialized.
 */
package app.diagnostics;

public abstract class Defaults {
    public static final DefaultProvider defaultInstance = new DefaultProvider();
}
