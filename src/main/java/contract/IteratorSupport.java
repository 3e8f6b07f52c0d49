package contract;

/**
 * Marker for the app's read-only collection and iterator types; it declares no members.
 */
public interface IteratorSupport {
}
