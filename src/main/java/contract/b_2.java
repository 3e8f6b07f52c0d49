package contract;

/**
 * Marker for the app's mutable collection and iterator types; it declares no members.
 */
public interface b_2 extends IteratorSupport {
}
