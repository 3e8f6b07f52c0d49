/*
 * Holds one shared static instance, created at class load with argument 1.
 */
package app.callbacks;

public abstract class TextDefaults {
    public static final g1.e0_2 defaultStyle = new g1.e0_2(new ActionKind(1));
}
