package contract;

/**
 * Declares no members of its own. Everything it offers comes from MutableIterableMarker.
 */
public interface Flushable extends MutableIterableMarker {
}
