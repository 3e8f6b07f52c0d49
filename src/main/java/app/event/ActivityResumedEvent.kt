package app.event

/**
 * Posted on the event bus each time a BaseActivity screen has resumed.
 */
class ActivityResumedEvent
