/*
 * Starts file-backed diagnostics at application start and works out which process the code runs
 * in. startDiagnostics calls getProcessName. Only in the main process does it build a shard store,
 * a salted hasher, a scrubbing setup, a sharded log writer and a DiagnosticsWriter, then start the
 * writer and return it as the EventLogger. Other processes get the no-op sink, and so does a throw
 * while building.
 */
package app.diagnostics2;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import app.result.Results;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import app.analytics.AppServiceHolder;

import holders.StoreHolder;

public final class DiagnosticsBootstrap {

    /**
     * Builds the diagnostics writer only in the main process, whose name equals the package name.
     * Any other process, or a null or empty name, gets NoopLogSink.INSTANCE.
     */
    public static EventLogger startDiagnostics(Application application) {
        String processName = getProcessName(application);
        EventLogger logger = NoopLogSink.INSTANCE;
        // Diagnostics only run in the main process.
        if (processName != null && processName.length() != 0 && processName.equals(application.getPackageName())) {
            try {
                AppServiceHolder readium = new AppServiceHolder(18);
                Object levelDebug = ReaderLogger.Companion.getDebugLevel();
                CurrentTimeMillisSource currentTimeMillisSource = CurrentTimeMillisSource.Companion.getInstance();
                ElapsedRealtimeSource elapsedRealtimeSource = ElapsedRealtimeSource.Companion.getInstance();
                ReaderLogger readerLogger = new ReaderLogger(readium);
                // Diagnostics live under dataDir/no_backup/diagnostics inside the app's private
                // data directory; no_backup is the directory name Android keeps out of automatic
                // backup.
                File noBackupFileDir = new File(application.getApplicationInfo().dataDir, "no_backup");
                File diagnosticsRoot = new File(noBackupFileDir, "diagnostics");
                // Each start derives a new session id from the current wall-clock time, and the
                // shard store is created for that id.
                String currentSessionId = NoOpLogSink.INSTANCE.formatSessionId(System.currentTimeMillis());
                ShardStore shardStore = new ShardStore(diagnosticsRoot, currentSessionId);
                // The hasher takes its salt file from the shard store, so the store must exist
                // first. The scrubber then shares that hasher, the store and the process name.
                SaltedHasher hasher = new SaltedHasher(shardStore.installSaltFile);
                io.sentry.util.LogWriterSetup scrubber = new io.sentry.util.LogWriterSetup(hasher, new StoreHolder(shardStore), processName);
                DiagnosticsWriter writer = new DiagnosticsWriter(readerLogger, new ShardedLogWriter(readium, shardStore, scrubber), hasher);
                // The writer is started before it is returned, so the caller receives a running
                // logger.
                writer.start();
                return writer;
            } catch (Throwable throwable) {
                Object error = Results.failure(throwable);
                EventLogger eventLogger = NoopLogSink.INSTANCE;
                // The thrown error is wrapped by Results.failure; when that yields a
                // kotlin.Result.Failure, the no-op sink is returned in its place.
                if (error instanceof kotlin.Result.Failure) {
                    error = eventLogger;
                }
                return (EventLogger) error;
            }
        }
        return logger;
    }

    public static String getProcessName(Application application) {
        ActivityManager.RunningAppProcessInfo runningAppProcessInfo;
        String name;
        try {
            // From API 28 the platform reports the process name directly; older versions need the
            // ActivityManager lookup below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                name = Application.getProcessName();
            } else {
                Object systemService = application.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager activityManager = systemService instanceof ActivityManager ? (ActivityManager) systemService : null;
                name = null;
                if (activityManager != null) {
                    List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
                    if (runningAppProcesses != null) {
                        // Scans the running processes for the entry whose pid matches this
                        // process. Reaching the end without a match leaves runningAppProcessInfo
                        // null, so the name stays null.
                        Iterator<ActivityManager.RunningAppProcessInfo> it = runningAppProcesses.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                runningAppProcessInfo = null;
                                break;
                            }
                            runningAppProcessInfo = it.next();
                            if (runningAppProcessInfo.pid == Process.myPid()) {
                                break;
                            }
                        }
                        ActivityManager.RunningAppProcessInfo info = runningAppProcessInfo;
                        if (info != null) {
                            name = info.processName;
                        }
                    }
                }
            }
            // name is a String and never a Result.Failure, so this branch always returns it,
            // including null.
            Object result = name;
            if (!(result instanceof kotlin.Result.Failure)) {
                return (String) result;
            }
            return null;
        } catch (Throwable throwable) {
            // A throw from either lookup lands here; when Results.failure yields a Result.Failure,
            // the method returns null.
            Object result2 = Results.failure(throwable);
            if (!(result2 instanceof kotlin.Result.Failure)) {
                return (String) result2;
            }
            return null;
        }
    }
}
