/*
 * Table from NodeState ordinal to switch case: NotInitialized maps to 1 and every other constant
 * to 0. NoSuchFieldError is swallowed, so a missing constant just leaves its slot at 0.
 */
package app.config;

public abstract class NodeStateSwitchMap {

    public static final int[] $SwitchMap$app$config$NodeState;

    static {
        int[] mapping = new int[NodeState.values().length];
        try {
            mapping[NodeState.NotInitialized.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$app$config$NodeState = mapping;
    }
}
