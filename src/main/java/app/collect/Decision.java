package app.collect;

/**
 * A decision not yet taken; EmptyHolder keeps a fresh one in its store.
 */
public final class Decision {
}
