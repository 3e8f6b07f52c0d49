package app.concurrent;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.n3_2;

import com.google.zxing.common.HybridBinarizer;

import app.scan.BitmapLuminanceSource;
import app.util9.SystemBarInsets;

import com.google.common.util.concurrent.ListenableFuture;
import com.pelnetec.talnenia.R;
import com.pelnetec.talnenia.security.RuntimeRestrictedException;
import com.pelnetec.talnenia.tools.zxing.activity.CaptureActivity;

import app.core2.FileDownloadDatabase;

import coroutines.ResumableContinuation;

import dispatchers.MainHandlerDispatcher;

import futures.ResultFuture;

import io.sentry.android.core.AppLog;

import responses.SparseResponseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.google.zxing.MultiFormatReader;

import targets.ResponseTarget;

import trackers.AppStartupChecker;

import app.diagnostics2.AppStateTracker;
import app.diagnostics2.DiagnosticsController;
import app.diagnostics2.LoggerHolder;
import app.diagnostics2.StateRecordLambda;
import app.diagnostics2.StateSnapshot;

import app.work.constraints.ConstraintController;

import work.ErrorSource;
import work.WorkProcessor;

import workfutures.CancelledMarker;

import workmodel.WorkId;

import viewcompat.ViewCompatRegistry;
import viewcompat.ViewTagStore;
import viewcompat.WindowInsetsCompat;

import tts.PlaybackLease;
import tts.TtsPlaybackController;

import ui.toast.ToastUtils;

import events.EventMetadata;

import crashreport.CrashController;
import crashreport.HomeTab;
import crashreport.QueryDriver;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;

/** Kinds of DispatchTask that need classes which exist nowhere (README, Files left out), moved out unchanged; nothing
 * in the build creates them. */
final class DispatchTaskPending implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    DispatchTaskPending(int i, Object obj, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Object obj = null;
        switch (i) {
            case 0:
                Callable callable = (Callable) this.first;
                ResultFuture resultFuture = (DownloadListener) ((FileDownloadDatabase) this.second).wrapped;
                try {
                    // The future is always completed, with the value or with any Exception thrown
                    // by the call.
                    resultFuture.set(callable.call());
                    return;
                } catch (Exception e) {
                    resultFuture.setException(e);
                    return;
                }
            case 1:
                Function0 action = (Function0) this.first;
                String str = (String) this.second;
                try {
                    // Any Throwable is logged under the given name and not rethrown.
                    action.invoke();
                } catch (Throwable th) {
                    AppLog.error("WebViewUtils", "WebView \u4ee3\u7406" + str + "\u5931\u8d25", th);
                }
                return;
            case 2:
                View view = (LinearLayout) this.first;
                Activity activity = (Activity) this.second;
                final SystemBarInsets systemBarInsets = SystemBarInsets.INSTANCE;
                WeakHashMap viewMap = ViewCompatRegistry.viewMap;
                WindowInsetsCompat insets = ViewTagStore.rootInsets(view);
                // The view's own root insets are preferred. The decor view's insets are used only
                // when the view has none yet.
                SystemBarInsets.applyInsets(view, activity, insets == null ? ViewTagStore.rootInsets(activity.getWindow().getDecorView()) : insets);
                // Asks for insets to be dispatched again after they are applied.
                view.requestApplyInsets();
                return;
            case 3:
                View view2 = (View) this.first;
                Activity activity3 = (Activity) this.second;
                final SystemBarInsets systemBarInsets2 = SystemBarInsets.INSTANCE;
                WeakHashMap viewMap2 = ViewCompatRegistry.viewMap;
                WindowInsetsCompat insets2 = ViewTagStore.rootInsets(view2);
                // Same steps as kind 2, for a first argument typed as a plain View.
                SystemBarInsets.applyInsets(view2, activity3, insets2 == null ? ViewTagStore.rootInsets(activity3.getWindow().getDecorView()) : insets2);
                view2.requestApplyInsets();
                return;
            case 4:
                ((WorkProcessor)this.first).markExecuted((WorkId) this.second,false);
                return;
            case 5:
                ErrorSource errorSource = (ErrorSource) this.first;
                Future future = (ListenableFuture) this.second;
                // Cancellation passes on only when the source future holds the cancelled marker.
                // Cancelling with true allows interruption.
                if (errorSource.resultFuture.value instanceof CancelledMarker) {
                    future.cancel(true);
                    return;
                }
                return;
            case 6:
                final CaptureActivity captureActivity = (CaptureActivity) this.first;
                Intent intent = (Intent) this.second;
                int requestCode = CaptureActivity.REQUEST_CODE;
                Uri data = intent.getData();

                // With no data, kind 7 runs with a null result, which shows the failure toast.
                if(data == null) {
                    captureActivity.runOnUiThread(new DispatchTask(7, captureActivity, null));
                    return;
                }

                Hashtable hashtable = new Hashtable();
                // Asks the reader to decode text as UTF-8.
                hashtable.put(DecodeHintType.CHARACTER_SET, "UTF8");
                BitmapFactory.Options options = new BitmapFactory.Options();

                Rect rect = new Rect();
                Result result = null;
                Bitmap bitmap;
                try {
                    InputStream open = captureActivity.getContentResolver().openInputStream(data);
                    bitmap = BitmapFactory.decodeStream(open, rect, options);
                    // openInputStream can return null, so the stream is closed only when present.
                    if(open != null) {
                        open.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    bitmap = null;
                }

                // An image that could not be read or decoded also ends as a failure on the UI
                // thread.
                if(bitmap == null) {
                    captureActivity.runOnUiThread(new DispatchTask(7, captureActivity, null));
                    return;
                }

                BitmapLuminanceSource luminanceSource = new BitmapLuminanceSource(bitmap);
                BinaryBitmap binaryBitmap =
                        new BinaryBitmap(new HybridBinarizer(luminanceSource));
                MultiFormatReader reader = new MultiFormatReader();
                try {
                    // A decode failure leaves the result null, so kind 7 reports failure.
                    result = reader.decode(binaryBitmap, hashtable);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The decode runs on the calling thread, and only the result handling is posted to
                // the UI thread.
                captureActivity.runOnUiThread(new DispatchTask(7,captureActivity,result));
                return;
            case 7:
                CaptureActivity captureActivity2 = (CaptureActivity) this.first;
                Result scanResult = (Result) this.second;
                // Dismisses only when showing, so this is safe on every completion path.
                if (captureActivity2.progressDialog.isShowing()) {
                    captureActivity2.progressDialog.dismiss();
                }
                if (scanResult != null) {
                    Intent intent2 = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("qrCode", scanResult.text);
                    intent2.putExtras(bundle);
                    // -1 equals Activity.RESULT_OK. The scanned text is returned under the
                    // "qrCode" extra.
                    captureActivity2.setResult(-1, intent2);
                    captureActivity2.onBackPressed();
                    return;
                }
                ToastUtils.show(captureActivity2.getString(R.string.toast_progress_failed));
                return;
            case 8:
                ((ResumableContinuation) this.first).resumeOn((MainHandlerDispatcher)this.second, Unit.INSTANCE);
                return;
            case 9:
                SparseResponseHandler.handle((ResponseTarget) this.first, (LongSparseArray) this.second);
                return;
            case 10:
                ((CrashController) this.first).applyFlag((String) this.second, Boolean.FALSE);
                return;
            case 11:
                QueryDriver queryDriver = (QueryDriver) this.first;
                Throwable throwable = (Throwable) this.second;
                Map map = Collections.EMPTY_MAP;
                CrashController controller = queryDriver.controller;
                Thread currentThread = Thread.currentThread();
                long currentTimeMillis = System.currentTimeMillis();
                HomeTab handler = controller.uncaughtHandler;
                // Non-fatal events are skipped while the uncaught-exception handler is handling a
                // crash.
                if (handler == null || !handler.handling.get()) {
                    // Milliseconds become whole seconds, for example 5250 becomes 5.
                    long timestampSeconds = currentTimeMillis / 1000;
                    String sessionId = controller.currentSessionId();
                    // With no open session the event is logged and dropped.
                    if (sessionId == null) {
                        AppLog.warn("FirebaseCrashlytics", "Tried to write a non-fatal exception while no session was open.", (Throwable) null);
                    } else {
                        EventMetadata metadata = new EventMetadata(sessionId, timestampSeconds, map);
                        n3_2 sessionReporter = controller.sessionReporter;
                        String message = "Persisting non-fatal event for session ".concat(sessionId);
                        // Level 2 is VERBOSE, so the message is built and logged only when that
                        // level is enabled.
                        if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                            Log.v("FirebaseCrashlytics", message, null);
                        }
                        sessionReporter.o(throwable, currentThread, "error", metadata, false);
                    }
                }
                return;
            case 12:
                TtsPlaybackController ttsPlaybackController = (TtsPlaybackController) this.first;
                PlaybackLease playbackLease = (PlaybackLease) this.second;
                synchronized (ttsPlaybackController) {
                    // Clears only when this lease is still the active one. A stale lease from
                    // earlier playback changes nothing. The controller lock keeps the check and
                    // the update together.
                    if (ttsPlaybackController.activeLease == playbackLease) {
                        TtsPlaybackController.clearPlaying(ttsPlaybackController);
                        ttsPlaybackController.updateState();
                    }
                    Unit unit = Unit.INSTANCE;
                }
                return;
            case 13:
                List controllers = (List) this.first;
                AppStartupChecker tracker = (AppStartupChecker) this.second;
                for (ConstraintController constraintController : (Iterable<ConstraintController>) controllers) {
                    // The state is read on each iteration, so every controller gets the value
                    // current at its turn.
                    Object obj2 = tracker.currentState;
                    constraintController.currentValue = obj2;
                    constraintController.updateCallback(constraintController.callback, obj2);
                }
                return;
        }
    }

    /**
     * Always builds a kind 11 task, the non-fatal error report.
     */
    DispatchTaskPending(QueryDriver queryDriver, RuntimeRestrictedException runtimeRestrictedException) {
        this.kind = 11;
        this.first = queryDriver;
        this.second = runtimeRestrictedException;
        Map map = Collections.EMPTY_MAP;
    }
}
