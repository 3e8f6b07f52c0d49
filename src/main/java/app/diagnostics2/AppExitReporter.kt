/*
 * Reports the app's main-process exit reasons recorded by Android (API 30 and later) to the event
 * sink, each exit only once. A timestamp watermark kept in private preferences marks the newest
 * exit already handled. Each run logs only exits newer than the watermark and then advances it, so
 * restarts do not cause duplicates.
 */
package app.diagnostics2

import android.app.ActivityManager
import android.app.Application
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build

class AppExitReporter(private val application: Application) {
    private val reporter: EventSink = LoggerHolder.instance

    fun reportExits() {
        // An early return leaves the watermark unchanged, so exits still in the system history are
        // reported by a later run that is enabled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || !reporter.enabled) return
        val preferences = application.getSharedPreferences("talnenia_diagnostics", Context.MODE_PRIVATE)
        val watermark = preferences.getLong("diagnostics.lastReportedExitTimestamp", -1L)
        val manager = application.getSystemService(ActivityManager::class.java)
        // Passing pid 0 and max 0 asks for every recorded exit of the package, and a thrown error
        // becomes an empty list. Ascending order lets takeLast pick the newest entries.
        val exits = manager?.let { service ->
            runCatching { service.getHistoricalProcessExitReasons(application.packageName, 0, 0) }
                .getOrDefault(emptyList())
                .filter { it.processName == application.packageName }
                .sortedBy { it.timestamp }
        } ?: emptyList()
        val selected = if (watermark == -1L) {
            // 首次启用时最多回补最近 8 条。
            exits.takeLast(8)
        } else {
            // The test is strictly newer. For example, watermark 1100 with exits at 900, 1100 and
            // 1200 logs only 1200.
            exits.filter { it.timestamp > watermark }
        }
        selected.forEach { exit ->
            reporter.log(
                name = "app.exit.recorded",
                reportType = if (exit.reason in DiagnosticsConfig.fatalReasons) ReportType.PROBLEM else ReportType.EVENT,
                level = if (exit.reason in DiagnosticsConfig.fatalReasons) LogLevel2.WARN else LogLevel2.INFO,
                fields = { recordExitInfo(exit, it) }
            )
        }
        // The watermark is saved after logging, so a throw while logging leaves it unchanged and
        // the same exits are retried.
        exits.lastOrNull()?.timestamp?.takeIf { it > watermark }?.let { timestamp ->
            preferences.edit().putLong("diagnostics.lastReportedExitTimestamp", timestamp).apply()
        }
    }

    private companion object {
        private fun recordExitInfo(
            info: ApplicationExitInfo,
            record: MutableMap<String, Any?>
        ) {
            record["e_reason"] = DiagnosticsConfig.signalNames[info.reason] ?: "other"
            // Lower importance values mean higher priority.
            record["b_foreground"] = info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            record["n_exit_ts"] = info.timestamp
            record["n_status"] = info.status
        }
    }
}
