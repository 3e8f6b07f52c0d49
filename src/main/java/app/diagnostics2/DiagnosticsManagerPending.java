package app.diagnostics2;

import android.app.Application;

import app.tts5.TtsConfig;
import kotlin.jvm.functions.Function0;

/** Members of DiagnosticsManager that nothing in the app reads, moved out unchanged: the initializer slot, its disabled
 * marker (app.tts5.TtsConfig kind 6) and the value initialize() set (a scrambled lambda, googlepaylauncher.h_2 kind 1),
 * whose classes exist nowhere; ExportTask's teardown reset the slot to the marker. */
final class DiagnosticsManagerPending {
    public static final TtsConfig disabledMarker = new TtsConfig(6);
    public static Function0 initializer = disabledMarker;

    // From initialize(Application):
    static void setInitializer(Application application) {
        initializer = new com.stripe.android.googlepaylauncher.h_2(application, 1);
    }

    // From ExportTask.run(), the teardown:
    static void resetInitializer() {
        DiagnosticsManagerPending.initializer = DiagnosticsManagerPending.disabledMarker;
    }
}
