package app.event

/**
 * Posted on the event bus when the user's notes have changed (synced or removed); screens that
 * show note counts read them again.
 */
class ReaderEvent
