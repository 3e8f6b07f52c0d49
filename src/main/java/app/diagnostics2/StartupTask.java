/*
 * Schedules diagnostics initialization with the given delay. When showUi is set, it also
 * initializes DiagnosticsManager and posts a dispatch task to the main thread; unlike ExportTask,
 * it passes no activity reference.
 */
package app.diagnostics2;

import android.app.Application;

import app.concurrent.DispatchTask;

public final class StartupTask implements Runnable {
    public final Application application;
    public final long delayMillis;
    public final boolean showUi;

    public StartupTask(Application application, long delayMillis, boolean showUi) {
        this.application = application;
        this.delayMillis = delayMillis;
        this.showUi = showUi;
    }

    @Override
    public final void run() {
        Application application = this.application;
        long delayMillis = this.delayMillis;
        boolean showUi = this.showUi;
        DiagnosticsController.scheduleInit(application, delayMillis);
        if (showUi) {
            DiagnosticsManager.INSTANCE.initialize(application);
            // The null third argument takes the place where ExportTask passes its weak activity
            // reference.
            DiagnosticsController.mainHandler.getValue().post(new DispatchTask(14, application, null));
        }
    }
}
