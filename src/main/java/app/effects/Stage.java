package app.effects;

import ct.SuspendLambda;

public interface Stage {

    /**
     * Only works for an ActionQueue; any other Stage throws ClassCastException.
     */
    static Object runStage(Stage stage, SuspendLambda suspendLambda) {
        return ((ActionQueue) stage).runActions(null, suspendLambda);
    }
}
