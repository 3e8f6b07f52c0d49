package app.event

/**
 * Posted on the event bus when the details of the store's widgets have been synced; the store
 * reloads its rows.
 */
class WidgetDetailFinishEvent
