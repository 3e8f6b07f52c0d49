package app.config;

/**
 * Base of the scroll gesture nodes (EmptyNode, LazyNode, ScrollNode); it holds nothing itself.
 */
public abstract class BookViewHolder {
}
