package contract;

/**
 * Marker for the app's mutable collection and iterator types; it declares no members.
 */
public interface MutableIterableMarker extends IteratorSupport {
}
