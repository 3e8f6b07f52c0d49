/*
 * Builds SQLite open helpers whose database file goes in the no-backup directory with data loss
 * allowed on recovery, and passes each helper through io.sentry.android.sqlite.g_2.b before
 * returning it.
 */
package app.tts3

import android.content.Context
import android.content.Intent
import database.OpenHelperCallback
import framework.FrameworkOpenHelper
import sqlite.OpenHelper
import sqlite.OpenHelperConfiguration
import sqlite.OpenHelperFactory

class SentrySqliteOpenHelperFactory(private val context: Context) : OpenHelperFactory {
    /** Whether some activity can handle the given intent. */
    fun canResolve(intent: Intent): Boolean = intent.resolveActivity(context.packageManager) != null

    override fun create(configuration: OpenHelperConfiguration): OpenHelper {
        // The nullable cast lets a missing name through to the check below, while the callback
        // cast throws ClassCastException for any other callback type.
        val name = configuration.name as String?

        val callback = configuration.callback as OpenHelperCallback

        // Both null and "" are rejected, since the helper needs a file name to place in the
        // no-backup directory.
        if (name.isNullOrEmpty()) {
            throw IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.")
        }

        return io.sentry.android.sqlite.g_2.b(
            FrameworkOpenHelper(
                context = context,
                name = name,
                callback = callback,
                noBackupDirectory = true,
                allowDataLossOnRecovery = true,
            )
        )
    }
}
