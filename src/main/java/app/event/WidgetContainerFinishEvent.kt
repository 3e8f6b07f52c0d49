package app.event

/**
 * Posted on the event bus when the store's widget containers have been synced; the store reloads
 * its rows.
 */
class WidgetContainerFinishEvent
