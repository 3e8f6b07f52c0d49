package app.analytics;

/**
 * What an analytics event is about: an activity page, a product, or not known.
 */
public enum Body {
    UNKNOWN,
    ACTIVITY,
    PRODUCT
}
