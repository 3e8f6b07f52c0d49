/*
 * Flushes a directory's entries to disk and moves a download row in a SQLite database between the
 * EMPTY and COMPLETE states. Each state change is a conditional UPDATE that only applies when the
 * row is in the expected prior state, and any database error is swallowed.
 */
package com.pelnetec.talnenia.drm

import android.database.sqlite.SQLiteDatabase
import android.system.Os
import android.system.OsConstants
import app.constants.DownloadState
import java.io.File

class DrmFileOpener {
    fun syncDirectory(directory: File) {
        // The directory itself is opened so that fsync flushes its entries, such as newly created
        // or renamed files.
        val fd = Os.open(directory.absolutePath, OsConstants.O_RDONLY, 0)
        try {
            Os.fsync(fd)
        } catch (error: Throwable) {
            // The descriptor is closed before rethrowing, and any close error is attached as
            // suppressed so the fsync error is the one thrown.
            try {
                Os.close(fd)
            } catch (closeError: Throwable) {
                error.addSuppressed(closeError)
            }
            throw error
        }
        Os.close(fd)
    }

    companion object {
        @JvmField
        val defaultInstance = DrmFileOpener()

        @JvmField
        val sharedInstance = DrmFileOpener()

        @JvmStatic
        fun revertCompletedDownload(record: ProtectedDownloadRecord) {
            runCatching {
                // Flags 0 open read-write without creating a missing database file.
                SQLiteDatabase.openDatabase(record.databasePath, null, 0).use { database ->
                    database.compileStatement(
                        "UPDATE FileDownload SET downloadStatus=?, downloadSize=0 WHERE fileId=? AND downloadStatus=?",
                    ).use { statement ->
                        statement.bindString(1, DownloadState.EMPTY.value)
                        statement.bindString(2, record.fileId)
                        statement.bindString(3, DownloadState.COMPLETE.value)
                        // The status check makes this compare-and-set: only a COMPLETE row is
                        // reset, and an unknown fileId or other state updates nothing.
                        statement.executeUpdateDelete() == 1
                    }
                }
            }.getOrDefault(false)
        }

        @JvmStatic
        fun markDownloadComplete(record: ProtectedDownloadRecord, bytes: Long) {
            runCatching {
                SQLiteDatabase.openDatabase(record.databasePath, null, 0).use { database ->
                    database.compileStatement(
                        "UPDATE FileDownload SET downloadStatus=?, downloadSize=? WHERE fileId=? AND downloadStatus=?",
                    ).use { statement ->
                        statement.bindString(1, DownloadState.COMPLETE.value)
                        statement.bindLong(2, bytes)
                        statement.bindString(3, record.fileId)
                        statement.bindString(4, DownloadState.EMPTY.value)
                        // Only an EMPTY row gets the byte count, so a repeated call changes
                        // nothing.
                        statement.executeUpdateDelete() == 1
                    }
                }
            }.getOrDefault(false)
        }
    }
}
