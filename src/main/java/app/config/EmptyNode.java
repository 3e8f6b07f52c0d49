/*
 * Stateless BookViewHolder kept as a single shared INSTANCE.
 */
package app.config;

public final class EmptyNode extends BookViewHolder {
    public static final EmptyNode INSTANCE = new EmptyNode();
}
