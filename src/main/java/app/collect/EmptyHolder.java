/*
 * Shared singleton whose only state is a DecisionStore built around a fresh Decision.
 */
package app.collect;

public final class EmptyHolder {
	public static final EmptyHolder INSTANCE = new EmptyHolder();
	public final DecisionStore store;

	public EmptyHolder() {
		Decision decision = new Decision();
		this.store = new DecisionStore(decision);
	}
}
