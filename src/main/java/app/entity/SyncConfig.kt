/*
 * Pairs a sync type with a sync version number as an immutable value.
 */
package app.entity

import com.pelnetec.talnenia.entity.SyncType

class SyncConfig(val syncType: SyncType, val syncVersion: Int)
