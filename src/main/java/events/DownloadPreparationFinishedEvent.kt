package events

/**
 * Posted when the preparation of downloads has finished: [requestId] is the account the
 * preparation ran for, [resourceIds] the resources it prepared (null: all of them).
 */
class DownloadPreparationFinishedEvent(val requestId: String, val resourceIds: List<String>?)
