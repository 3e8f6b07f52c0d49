package app.event

/**
 * Posted on the event bus when a whole data sync has finished; the store reloads its rows and
 * re-checks its notification banner.
 */
class AllFinishEvent
