/*
 * Combines a list of predicates with logical AND, testing them in list order.
 */
package format;

import java.util.ArrayList;

public final class AllOfPredicate implements Predicate2 {
    public final ArrayList predicates;

    public AllOfPredicate(ArrayList predicates) {
        this.predicates = predicates;
    }

    @Override
    public final boolean test(Object o) {
        // An empty list accepts every value; otherwise the first false result ends the loop and
        // later predicates are not called.
        if (this.predicates.isEmpty()) {
            return true;
        } else {
            for (Object p : predicates) {
                // Each element must be a Predicate2, or the cast throws ClassCastException.
                Predicate2 predicate = (Predicate2) p;
                if (!predicate.test(o)) {
                    return false;
                }
            }

            return true;
        }
    }
}
