package app.event

/**
 * Posted on the event bus when the user's favourites have changed; favourite lists and counts
 * are read again.
 */
class FavoriteChangedEvent
