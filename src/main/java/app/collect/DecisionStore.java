/*
 * Keeps one Decision in a final field, fixed when constructed.
 */
package app.collect;

/**
 * Holds one Decision.
 */
public final class DecisionStore {
    public final Decision decision;

    public DecisionStore(Decision decision) {
        // Null is stored as given, since the constructor does no check.
        this.decision = decision;
    }
}
