package app.event

/**
 * Posted on the event bus (by a deep link) to open the home shelf in edit mode.
 */
class ShelfEditEvent
