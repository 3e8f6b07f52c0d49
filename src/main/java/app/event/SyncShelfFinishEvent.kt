package app.event

/**
 * Posted on the event bus when a shelf sync has finished; the purchased-book count is read again.
 */
class SyncShelfFinishEvent
