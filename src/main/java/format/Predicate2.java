/*
 * Single-method test over an untyped value, implemented by the predicates in this package.
 */
package format;

public interface Predicate2 {
    boolean test(Object value);
}
