package com.pelnetec.talnenia.tools.download

import java.util.concurrent.ConcurrentHashMap

/** Download state that outlives one service instance: the tasks it runs, and the download authorisations. */
object DownloadServices {
    val runningTasks = RunningTasks()
    val authRecords = AuthRecords()

    /** The tasks published by the service; read and written under [lock], whose waiters wake on each change. */
    class RunningTasks {
        val lock = Object()

        @Volatile
        var entries: Set<RunningTaskKey> = emptySet()

        /** Call while holding [lock]. */
        fun notifyChanged() = lock.notifyAll()
    }

    /** One authorisation to download a file for an account; [failed] once a download under it failed. */
    class AuthRecord(val key: RunningTaskKey) {
        @Volatile
        var failed = false
    }

    /** The authorisations by account and file. */
    class AuthRecords {
        private val records = ConcurrentHashMap<RunningTaskKey, AuthRecord>()

        fun find(accountId: String, fileId: String): AuthRecord? = records[RunningTaskKey(accountId, fileId)]

        fun update(record: AuthRecord, failed: Boolean) {
            record.failed = failed
            records[record.key] = record
        }
    }
}
