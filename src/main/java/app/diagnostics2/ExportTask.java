/*
 * Runs one of two diagnostics steps, chosen by fromUi. When true, it schedules initialization,
 * initializes DiagnosticsManager and posts a dispatch task carrying the weak activity reference to
 * the main thread. When false, it detaches the current loggers under the manager's lock and queues
 * the old active diagnostics in pendingEvents. It then deletes the diagnostics-export folder in
 * the files directory and, if deletion worked and initialization is allowed, schedules the export.
 */
package app.diagnostics2;

import android.app.Application;

import app.concurrent.DispatchTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ThreadPoolExecutor;

public final class ExportTask implements Runnable {
    public final Application application;
    public final WeakReference activityRef;
    public final boolean fromUi;
    public final long startTime;

    public ExportTask(boolean fromUi, Application application, long startTime, WeakReference activityRef) {
        this.fromUi = fromUi;
        this.application = application;
        this.startTime = startTime;
        this.activityRef = activityRef;
    }

    @Override
    public final void run() {
        boolean fromUi = this.fromUi;
        Application application = this.application;
        long startTime = this.startTime;
        WeakReference activityRef = this.activityRef;
        if (fromUi) {
            DiagnosticsController.scheduleInit(application, startTime);
            DiagnosticsManager.INSTANCE.initialize(application);
            DiagnosticsController.mainHandler.getValue().post(new DispatchTask(14, application, activityRef));
            return;
        }
        DiagnosticsManager diagnosticsManager = DiagnosticsManager.INSTANCE;
        boolean canInit;
        // The swaps all happen while the manager's lock is held, and the delegating logger's own
        // lock is taken inside it.
        synchronized (diagnosticsManager) {
            DelegatingEventLogger delegatingEventLogger = LoggerHolder.instance;
            synchronized (delegatingEventLogger) {
                delegatingEventLogger.delegate = NoOpLogSink.INSTANCE;
            }
            ReaderEventReporter readerEventReporter = DiagnosticsManager.delegatingLogger;
            if (readerEventReporter != null) {
                readerEventReporter.logger = NoopLogSink.INSTANCE;
            }
            DiagnosticsManager.delegatingLogger = null;
            EventLogger eventLogger = DiagnosticsManager.activeDiagnostics;
            DiagnosticsManager.activeDiagnostics = null;
            // (The initializer slot was reset here: DiagnosticsManagerPending.java.)
            AutoCloseable autoCloseable = eventLogger instanceof AutoCloseable ? (AutoCloseable) eventLogger : null;
            if (autoCloseable != null) {
                DiagnosticsManager.pendingEvents.add(autoCloseable);
            }
            canInit = diagnosticsManager.canInitialize(application);
        }
        ThreadPoolExecutor executor = DiagnosticsController.executor;
        File file = new File(application.getFilesDir(), "diagnostics-export");
        // A leftover export folder is removed first. If recursive deletion fails, the task stops
        // and no export is scheduled, even when canInit is true.
        if (file.exists() && !kotlin.io.FilesKt.deleteRecursively(file)) {
            return;
        }
        if (canInit) {
            DiagnosticsController.scheduleExport(application, startTime);
        }
    }
}
