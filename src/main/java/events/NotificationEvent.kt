package events

/** Posted when the user's notifications have changed, so screens showing them refresh. */
class NotificationEvent
