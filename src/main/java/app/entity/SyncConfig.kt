package app.entity

/**
 * Holds the content to sync and its sync version; it has no serializer.
 */
class SyncConfig(val syncType: BookContent, val syncVersion: Int)
