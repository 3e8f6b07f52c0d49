/*
 * Subtype of IteratorSupport that declares no members of its own.
 */
package contract;

public interface Closeable2 extends IteratorSupport {
}
