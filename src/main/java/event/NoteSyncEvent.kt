package event

/**
 * Posted on the EventBus when a note sync with the server has finished; note screens reload their
 * notes from the local store.
 */
class NoteSyncEvent
