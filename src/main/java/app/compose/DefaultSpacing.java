package app.compose;

/**
 * Default spacing constants.
 */
public abstract class DefaultSpacing {
    // no instances
    public static final float minPadding = 2f;
}
