package contract;

/**
 * Declares no members of its own. Everything it offers comes from b_2.
 */
public interface Flushable extends b_2 {
}
