package app.locator;

/**
 * Marker type with no members. ExactMatch and RelocatedMatch implement it.
 */
public interface LocatorMatch {
}
