package app.locator;

/**
 * Marker type with no members. ExactMatch, RelocatedMatch and NoMatch implement it.
 */
public interface LocatorMatch {
}
