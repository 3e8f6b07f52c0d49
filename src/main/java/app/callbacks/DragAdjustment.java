package app.callbacks;

/**
 * How a drag move is applied to the selection; passed through with each move to the drag callbacks.
 */
public interface DragAdjustment {
}
