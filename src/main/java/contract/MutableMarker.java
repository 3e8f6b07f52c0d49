package contract;

/**
 * Marker for the app's mutable list types; it declares no members.
 */
public interface MutableMarker extends ReadableSource {
}
