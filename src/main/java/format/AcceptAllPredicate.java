/*
 * Predicate that accepts every input, null included, shared through one static instance.
 */
package format;

public final class AcceptAllPredicate implements Predicate2 {
    public static final AcceptAllPredicate INSTANCE = new AcceptAllPredicate();

    @Override
    public final boolean test(Object value) {
        return true;
    }
}
