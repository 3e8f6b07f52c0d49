/*
 * Effect stage type whose runStage helper assumes an ActionQueue; any other implementation makes
 * the cast throw ClassCastException.
 */
package app.effects;

import kotlin.coroutines.jvm.internal.SuspendLambda;

public interface Stage {

    static Object runStage(Stage stage, SuspendLambda suspendLambda) {
        return ((ActionQueue) stage).runActions(null, suspendLambda);
    }
}
