package event

/**
 * Posted on the EventBus when notes were merged into the local store (after a restore or a merge of
 * remote notes); note screens reload their notes from the local store.
 */
class NoteMergedEvent
