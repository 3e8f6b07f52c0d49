package com.pelnetec.talnenia.ui.reader.readium

import androidx.room.migration.Migration
import app.reader5.CachedFlagHolder
import io.sentry.android.core.SentryLogcatAdapter
import java.util.TreeMap

/**
 * Table partagée : soit les migrations Room indexées par version de départ,
 * soit une file ordonnée d'entrées en attente de décision.
 */
internal class PendingInputs(kind: Int) {
    // Le mode 1 ordonne les entrées par ordre d'accès.
    val table: LinkedHashMap<Any, Any> = when (kind) {
        1 -> LinkedHashMap(0, 0.75f, true)
        else -> LinkedHashMap()
    }

    fun addMigrations(vararg migrations: Migration) {
        for (migration in migrations) {
            val start = migration.startVersion
            val end = migration.endVersion
            // Each start version gets a TreeMap keyed by end version, kept sorted.
            @Suppress("UNCHECKED_CAST")
            val targetMap = table.getOrPut(start) { TreeMap<Int, Migration>() } as TreeMap<Int, Migration>
            // Same start/end pair: last registered wins, with a warning.
            if (targetMap.containsKey(end)) {
                SentryLogcatAdapter.w("ROOM", "Overriding migration " + targetMap[end] + " with " + migration)
            }
            targetMap[end] = migration
        }
    }

    /**
     * Enregistre la décision de l'entrée [id], puis retire de la tête de file
     * toutes les entrées décidées ; rend celles qui ont été refusées.
     */
    fun completeAndDrain(
        id: Long,
        accepted: Boolean,
    ): List<Any?> {
        val holder = table[id] as CachedFlagHolder?
        if (holder == null || holder.flag != null) {
            return emptyList()
        }
        holder.flag = accepted
        return buildList<Any?> {
            val iter = table.entries.iterator()
            while (iter.hasNext()) {
                val v = iter.next().value as CachedFlagHolder
                // Draining stops at the first undecided entry. Example: flags true, false, null
                // remove two entries and return the second's item.
                val existing = v.flag ?: break
                if (!existing) {
                    add(v.item)
                }
                iter.remove()
            }
        }
    }
}
