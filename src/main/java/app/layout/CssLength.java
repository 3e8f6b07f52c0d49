package app.layout;

/**
 * A CSS length as the style parser reads it: an amount in px or in em; the unit not given stays 0.
 */
public final class CssLength {
    public float px;
    public float em;
}
