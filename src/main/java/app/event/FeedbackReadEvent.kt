package app.event

/**
 * Posted on the event bus when the user has read a reply to their feedback; the "mine" tab
 * refreshes its feedback dot.
 */
class FeedbackReadEvent
