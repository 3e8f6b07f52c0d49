package event

/**
 * Posted on the EventBus to close the in-book search screen; the screen clears its kept search
 * state and finishes.
 */
class SearchFinishEvent
