package events

/** Posted on the EventBus to ask the home screen to start the automatic download of purchased books. */
class AutoDownloadEvent
