/*
 * Holds process-wide diagnostics state and starts it at most once, with both methods synchronized
 * on INSTANCE. canInitialize returns true only in the main process, when pendingEvents is empty
 * after filtering and when any old no_backup/diagnostics directory was deleted. It has side
 * effects: it removes entries from pendingEvents and deletes that directory. initialize starts
 * diagnostics and stores the logger. Unless diagnostics are disabled, it also wraps the logger in
 * a ReaderEventReporter and installs that wrapper into the shared LoggerHolder delegate.
 */
package app.diagnostics2;

import android.app.Application;

import java.io.File;
import java.util.ArrayList;

import app.util11.DispatchFunction;

public final class DiagnosticsManager {
    public static volatile EventLogger activeDiagnostics;
    public static ReaderEventReporter delegatingLogger;
    public static final DiagnosticsManager INSTANCE = new DiagnosticsManager();
    // The initializer slot and its disabled marker (nothing reads them) are in DiagnosticsManagerPending.java.
    public static final ArrayList pendingEvents = new ArrayList();

    public final synchronized boolean canInitialize(Application application) {
        if (activeDiagnostics != null) {
            return false;
        }
        String processName = DiagnosticsBootstrap.getProcessName(application);
        // A null or empty process name, or one that differs from the package name (for example a
        // secondary process), yields false.
        if ((processName == null || processName.length() == 0 || !processName.equals(application.getPackageName())) ? false : true) {
            ArrayList arrayList = pendingEvents;
            // Entries matched by the DispatchFunction(5) predicate are dropped from the shared
            // list before the emptiness check.
            kotlin.collections.CollectionsKt.removeAll((java.util.List) arrayList, (kotlin.jvm.functions.Function1) new DispatchFunction(5));
            if (!arrayList.isEmpty()) {
                return false;
            }
            File file = new File(new File(application.getApplicationInfo().dataDir, "no_backup"), "diagnostics");
            // When a leftover directory exists and cannot be fully deleted, initialization is
            // refused.
            if (file.exists() && !kotlin.io.FilesKt.deleteRecursively(file)) {
                return false;
            }
            return true;
        }
        return false;
    }

    public final synchronized void initialize(Application application) {
        // A second call returns at once; activeDiagnostics is volatile, so readers that do not
        // take the lock see the stored logger.
        if (activeDiagnostics != null) {
            return;
        }
        EventLogger eventLoggerStartDiagnostics = DiagnosticsBootstrap.startDiagnostics(application);
        activeDiagnostics = eventLoggerStartDiagnostics;
        // (The initializer slot was set here: DiagnosticsManagerPending.java.)
        // Compared by identity; when disabled, the no-op delegate in LoggerHolder stays in place.
        if (eventLoggerStartDiagnostics != NoopLogSink.INSTANCE) {
            ReaderEventReporter readerEventReporter = new ReaderEventReporter();
            readerEventReporter.logger = eventLoggerStartDiagnostics;
            delegatingLogger = readerEventReporter;
            DelegatingEventLogger delegatingEventLogger = LoggerHolder.instance;
            synchronized (delegatingEventLogger) {
                // Replaces the delegate only while it is still the no-op sink, so a delegate that
                // is already installed is never overwritten.
                if (delegatingEventLogger.delegate == NoOpLogSink.INSTANCE) {
                    delegatingEventLogger.delegate = readerEventReporter;
                }
            }
        }
    }
}
