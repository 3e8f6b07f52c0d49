/*
 * Stateless BookViewHolder exposed as one shared INSTANCE.
 */
package app.config;

public final class LazyNode extends BookViewHolder {
    public static final LazyNode INSTANCE = new LazyNode();
}
