package events

/** Posted on the EventBus when books left the shelf; [removed] is true when at least one was removed. */
class ShelfChangedEvent(val removed: Boolean)
