package app.configcache

import androidx.recyclerview.widget.f2_2
import app.checks.ArgumentChecks
import com.google.android.gms.internal.measurement.e0_2
import com.pelnetec.talnenia.ui.reader.readium.MigrationMap
import java.util.LinkedHashMap

/**
 * Cache of EES configs keyed by app id that loads a missing config from the database.
 */
class EesConfigCache(val dataRow: DataRow) :
    f2_2<String, e0_2>(20) {

    /**
     * Loads the config for [key] from the database on a cache miss and returns the entry
     * that is then held by the data row's cache.
     */
    override fun c(key: String): e0_2? {
        ArgumentChecks.requireNotEmpty(key)
        dataRow.ensureWorkerThread()
        ArgumentChecks.requireNotEmpty(key)
        val database = dataRow.storage.database
        StorageComponent.checkInitialized(database)
        // When the database has no row for the key this returns null, so nothing is logged or
        // stored and the miss stays a miss.
        return database.findByPrimaryKey(key)?.let {
            val logger = (dataRow.host as ServiceHost).logger
            ServiceHost.checkInitialized(logger)
            logger.verbose.log(key, "Populate EES config from database on cache miss. appId")
            // This store runs before the snapshot below is taken, so the lookup by key reads the
            // cache as it is after the store.
            dataRow.storeConfig(key, dataRow.decodeConfig(key, it.d as ByteArray))

            // Copy the cache entries while holding the cache's lock.
            val cache = dataRow.cache
            val snapshot = synchronized(cache.g) {
                val entries = (cache.f as MigrationMap).map.entries
                // The copy lets the lookup below run after the synchronized block ends.
                val copy = LinkedHashMap<Any?, Any?>(entries.size)
                for (entry in (cache.f as MigrationMap).map.entries) {
                    copy[entry.key] = entry.value
                }
                copy
            }
            // Yields null when the snapshot has no entry for key, since the cast target is
            // nullable.
            snapshot[key] as e0_2?
        }
    }

}
