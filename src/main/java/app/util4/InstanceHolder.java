/*
 * Empty final class exposing one shared instance, created when the class loads.
 */
package app.util4;

public final class InstanceHolder {
    public static final InstanceHolder INSTANCE = new InstanceHolder();
}
