package events

/** Posted when the paused downloads of protected books may go on again. */
class ProtectedBookRedownloadResumeEvent
