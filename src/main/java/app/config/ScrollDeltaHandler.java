/*
 * FloatDecay that feeds a delta to its controller's onDelta and records the direction of what was
 * consumed in the controller's forward and backward states.
 */
package app.config;

public final class ScrollDeltaHandler implements FloatDecay {
    public final ScrollableController controller;

    public ScrollDeltaHandler(ScrollableController scrollableController) {
        this.controller = scrollableController;
    }

    public float consume(float velocity) {
        // NaN is answered with 0 without calling onDelta or touching the direction flags.
        if (Float.isNaN(velocity)) {
            return 0.0F;
        }

        velocity = ((Number) this.controller.onDelta.invoke(velocity)).floatValue();

        // Direction comes from the consumed amount, not the input: a consumed 2.0 sets forward
        // true and backward false, while 0 sets both false.
        this.controller.isForwardState.setValue((velocity > 0.0F));
        this.controller.isBackwardState.setValue((velocity < 0.0F));

        return velocity;
    }
}
