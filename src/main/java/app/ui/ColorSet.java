package app.ui;

/**
 * A fixed set of colours (each a packed Compose colour) that a component draws with.
 */
public interface ColorSet {
}
