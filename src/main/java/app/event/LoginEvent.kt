package app.event

/**
 * Posted on the event bus once a user has signed in.
 */
class LoginEvent
