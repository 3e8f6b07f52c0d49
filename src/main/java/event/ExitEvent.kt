package event

/**
 * Posted on the EventBus when the user leaves the in-book search screen with the back action.
 */
class ExitEvent
