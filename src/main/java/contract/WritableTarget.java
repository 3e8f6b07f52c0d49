/*
 * Subtype of IteratorSupport that declares no members of its own.
 */
package contract;

public interface WritableTarget extends IteratorSupport {
}
