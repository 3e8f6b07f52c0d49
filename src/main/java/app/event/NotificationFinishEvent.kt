package app.event

/**
 * Posted on the event bus when the user's notification messages have been synced; the store
 * re-checks its notification banner.
 */
class NotificationFinishEvent
