package app.event

/**
 * Posted on the event bus when the store's book categories have been synced; the store reloads
 * its rows.
 */
class StoreCategoryFinishEvent
