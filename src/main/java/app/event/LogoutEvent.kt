package app.event

/**
 * Posted on the event bus once the user has signed out.
 */
class LogoutEvent
