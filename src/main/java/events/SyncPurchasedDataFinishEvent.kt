package events

/** Posted when the sync of the user's purchased books with the server has finished. */
class SyncPurchasedDataFinishEvent
