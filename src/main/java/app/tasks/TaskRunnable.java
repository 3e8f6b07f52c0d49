/*
 * Runs one of several unrelated deferred jobs, chosen by taskType in run(). The jobs are report
 * and event dispatch, one frame of an app bar fling, a payment config refresh, posting a
 * callable's result to a Handler, measurement event routing and upload-queue bookkeeping, fetching
 * an app instance id under analytics-storage consent, finishing a scheduled job, delivering a
 * future's boolean, toggling constraint proxy components, and showing a warning dialog. The
 * constructors store taskType and up to three untyped argument slots. Each branch casts those
 * slots to the types it expects, so callers must place arguments in the exact slots that branch
 * reads. Type 2 reposts the same instance to itself so that one object drives a whole animation.
 */
package app.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.app.job.JobParameters;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.work.impl.background.systemalarm.ConstraintProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxyUpdateReceiver;

import com.google.android.gms.internal.measurement.b_2;
import com.google.android.gms.internal.measurement.e0_2;
import com.google.android.gms.internal.measurement.n0_2;
import com.google.android.gms.internal.measurement.r0_2;
import com.google.android.material.appbar.AppBarLayout;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import app.epub.TaskDispatcher;

import app.configcache.BackoffDetails;
import app.configcache.BatchResult;
import app.configcache.BatchStore;
import app.configcache.ConsentService;
import app.configcache.DataRow;
import app.configcache.DatabaseWrapper;
import app.configcache.DownloadEngine;
import app.configcache.DrmRequest;
import app.configcache.Event;
import app.configcache.EventConfig;
import app.configcache.EventPacket;
import app.configcache.EventParams;
import app.configcache.GlobalTtsOverlay;
import app.configcache.IdStore;
import app.configcache.JobFinisher;
import app.configcache.MeasurementBatch;
import app.configcache.MeasurementEngine;
import app.configcache.NetworkInfoDataCompanion;
import app.configcache.PageSource;
import app.configcache.PlaceholderSpan;
import app.configcache.RunSafelyContinuation;
import app.configcache.ShelfWriteBlock;
import app.configcache.StringKeyRow;
import app.configcache.UploadMetadata;
import app.configcache.UploadStatus;

import app.async.ResultCallable;
import app.async.ResultHolder;
import app.clock.TimeSource;
import app.completion.ReportSink;
import app.core2.FileDownloadDatabase;
import app.core2.ObjectHolder;
import app.crash.ReportSender;
import app.crash.model.ReportData;
import app.errors.ClassConverter;
import app.gms.ArgumentChecks;
import app.holder.HolderEntry;
import app.pay.config.AlipayCashierConfig;
import app.pay.model.AlipayConfig;
import app.pay.request.ConfigRequestBuilder;
import app.pay.storage.IntentFactory;
import app.pay.ui.BackKeyBlocker;
import app.pay.ui.SecurityDialogListener;
import app.scope.ScopeComposite;
import app.tasks2.TaskRunner;
import app.ui.appbar.AppBarOffsetBehavior;
import app.work.EventDispatcher;
import app.work.EventKey;
import app.work.ResultDispatcher;
import app.work.model.LogManager;

import io.sentry.internal.debugmeta.c_2;

/** Runnable that performs one of several deferred jobs, chosen by its task type. */
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run(). Values 0 to 15 each have their own case, and any other value
     * falls through to the warning dialog.
     */
    public final int taskType;
    /**
     * The three slots hold case-specific arguments typed as Object, and their meaning depends
     * entirely on taskType. For example, firstArg is a Handler for type 4, a DownloadEngine for
     * types 10 and 11, and a JobParameters for type 13.
     */
    public Object firstArg;
    public Object secondArg;
    public Object thirdArg;

    /**
     * Leaves all three argument slots null. Because they are public fields, callers can fill them
     * in before run() is invoked.
     */
    public TaskRunnable(int type) {
        this.taskType = type;
    }

    /**
     * Stores the arguments in the order given: obj in firstArg, obj2 in secondArg and obj3 in
     * thirdArg.
     */
    public TaskRunnable(Object obj, Object obj2, Object obj3, int type) {
        this.taskType = type;
        this.firstArg = obj;
        this.secondArg = obj2;
        this.thirdArg = obj3;
    }

    /**
     * The boolean only selects this overload and is never read. The arguments are rotated, so obj
     * lands in secondArg, obj2 in thirdArg and obj3 in firstArg, which matches the slot layout
     * that branches such as 9 and 12 read.
     */
    public TaskRunnable(Object obj, Object obj2, Object obj3, boolean z, int type) {
        this.taskType = type;
        this.secondArg = obj;
        this.thirdArg = obj2;
        this.firstArg = obj3;
    }

    /**
     * Fixes the type to 10, the branch that fetches the app instance id while holding the lock on
     * atomicReference. The engine is null-checked before it is stored, so a null engine throws
     * NullPointerException here instead of later inside run().
     */
    public TaskRunnable(DownloadEngine downloadEngine, AtomicReference atomicReference, UploadMetadata uploadMetadata) {
        this.taskType = 10;
        this.secondArg = atomicReference;
        this.thirdArg = uploadMetadata;
        Objects.requireNonNull(downloadEngine);
        this.firstArg = downloadEngine;
    }

    /**
     * Reads four boolean extras from the intent and passes each one on to enable or disable the
     * matching constraint proxy component. It then finishes the broadcast's pending result.
     */
    private final void updateProxies() {
        // The slot layout for type 15 is: firstArg holds the pending result, secondArg the intent,
        // and thirdArg the context.
        final BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) this.firstArg;
        Context context = (Context) this.thirdArg;
        Intent intent = (Intent) this.secondArg;
        // finish() sits in the finally block so the asynchronous broadcast is released even if
        // reading an extra or toggling a component throws.
        try {
            // Each extra defaults to false when the intent lacks it, so a missing key passes false
            // for that proxy.
            boolean isEnabled = intent.getBooleanExtra("KEY_BATTERY_NOT_LOW_PROXY_ENABLED", false);
            boolean isEnabled2 = intent.getBooleanExtra("KEY_BATTERY_CHARGING_PROXY_ENABLED", false);
            boolean isEnabled3 = intent.getBooleanExtra("KEY_STORAGE_NOT_LOW_PROXY_ENABLED", false);
            boolean isEnabled4 = intent.getBooleanExtra("KEY_NETWORK_STATE_PROXY_ENABLED", false);
            String str = ConstraintProxyUpdateReceiver.TAG;
            // The log line reports all four flags before any component is changed, which makes a
            // partial failure visible in the debug output.
            LogManager.get().debug(str, "Updating proxies: (BatteryNotLowProxy (" + isEnabled + "), BatteryChargingProxy (" + isEnabled2 + "), StorageNotLowProxy (" + isEnabled3 + "), NetworkStateProxy (" + isEnabled4 + "), ");
            ShelfComposables.setProxyEnabled(context, ConstraintProxy.BatteryNotLowProxy.class, isEnabled);
            ShelfComposables.setProxyEnabled(context, ConstraintProxy.BatteryChargingProxy.class, isEnabled2);
            ShelfComposables.setProxyEnabled(context, ConstraintProxy.StorageNotLowProxy.class, isEnabled3);
            ShelfComposables.setProxyEnabled(context, ConstraintProxy.NetworkStateProxy.class, isEnabled4);
        } finally {
            pendingResult.finish();
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Each branch first casts its slots to the types it needs, so a slot holding the wrong
        // type fails with ClassCastException at that cast.
        switch (this.taskType) {
            case 0:
                // Type 0: secondArg is the event dispatcher, thirdArg the key, and firstArg the
                // task dispatcher handed along with that key.
                EventDispatcher eventDispatcher = (EventDispatcher) this.secondArg;
                eventDispatcher.dispatcher.dispatch((EventKey) this.thirdArg, (TaskDispatcher) this.firstArg);
                return;
            case 1:
                // Type 1: hands the report and sink to the sender and resets its counter. It then
                // sleeps on the current thread for a computed delay, so the calling thread can be
                // blocked for up to an hour.
                ReportSender reportSender = (ReportSender) this.firstArg;
                ReportData reportData = (ReportData) this.secondArg;
                ReportSink reportSink = (ReportSink) this.thirdArg;
                reportSender.enqueue(reportData, reportSink);
                ((AtomicInteger) reportSender.counter.target).set(0);
                // The base delay is one minute divided by the per-minute rate. For example, a rate
                // of 2 gives 30000 ms.
                double delayStandard = 60000.0d / reportSender.ratePerMinute;
                // The base delay is multiplied by backoffBase raised to the current exponent and
                // capped at 3600000 ms. With base 2, exponent 3 and a 30000 ms base, the result is
                // 240000 ms, which is logged as 240.00 s.
                double min = Math.min(3600000.0d, Math.pow(reportSender.backoffBase, reportSender.backoffExponent()) * delayStandard);
                // Locale.US keeps the decimal separator a dot whatever the device locale is.
                String format = String.format(Locale.US, "%.2f", Double.valueOf(min / 1000.0d));
                StringBuilder sb = new StringBuilder();
                sb.append("Delay for: ");
                sb.append(format);
                sb.append(" s for report: ");
                sb.append(reportData.reportId);
                String sb2 = sb.toString();
                // The message is always built, but it is only written when debug-level (3) logging
                // is enabled for that tag.
                if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                    Log.d("FirebaseCrashlytics", sb2, null);
                }
                // An interrupt just ends the wait early, and the branch returns the same way in
                // both outcomes.
                try {
                    Thread.sleep((long) min);
                    return;
                } catch (InterruptedException unused) {
                    return;
                }
            case 2:
                // Type 2: advances one animation frame of an app bar fling. A null view or a
                // missing scroller ends the run without doing any work.
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) this.secondArg;
                AppBarOffsetBehavior appBarOffsetBehavior = (AppBarOffsetBehavior) this.firstArg;
                View view = (View) this.thirdArg;
                if (view != null) {
                    OverScroller overScroller = appBarOffsetBehavior.scroller;
                    if (overScroller != null) {
                        // While the scroller still has distance left, the bar is moved to the
                        // scroller's current Y and this same runnable is posted for the next
                        // frame. That repeats until computeScrollOffset() reports the fling is
                        // finished.
                        if (overScroller.computeScrollOffset()) {
                            appBarOffsetBehavior.updateOffset(coordinatorLayout, view, appBarOffsetBehavior.scroller.getCurrY());
                            view.postOnAnimation(this);
                            return;
                        }
                        // Once the fling is finished, the behavior is cast to the app bar's base
                        // behavior and the view to AppBarLayout. This final step therefore
                        // requires both objects to be of those types.
                        AppBarLayout.BaseBehavior baseBehavior = (AppBarLayout.BaseBehavior) appBarOffsetBehavior;
                        AppBarLayout appBarLayout = (AppBarLayout) view;
                        baseBehavior.C(coordinatorLayout, appBarLayout);
                        if (appBarLayout.l) {
                            appBarLayout.g(appBarLayout.h(AppBarLayout.BaseBehavior.z(coordinatorLayout)));
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 3:
                // Type 3: builds a config request for the context in thirdArg. When the builder
                // returns a result, its string is applied to the cashier config and the updated
                // config is saved as JSON under a fixed key.
                AlipayCashierConfig alipayCashierConfig = (AlipayCashierConfig) this.firstArg;
                AlipayConfig alipayConfig = (AlipayConfig) this.secondArg;
                try {
                    c_2 build = new ConfigRequestBuilder(1).build(alipayConfig, (Context) this.thirdArg, "");
                    // A null build result leaves both the in-memory and the stored config
                    // untouched.
                    if (build != null) {
                        AlipayCashierConfig.apply(alipayCashierConfig, alipayConfig, (String) build.c);
                        // A failure while saving is logged here. By that point the in-memory
                        // config has already been updated by apply().
                        try {
                            // The context used for saving comes from the process-wide holder, not
                            // from thirdArg.
                            IntentFactory.saveString((Context) ObjectHolder.getInstance().target, "alipay_cashier_dynamic_config", alipayCashierConfig.toJson().toString(), null);
                            return;
                        } catch (Exception e) {
                            ClassConverter.logError(e);
                            return;
                        }
                    }
                    return;
                } catch (Throwable th) {
                    ClassConverter.logError(th);
                    return;
                }
            case 4:
                // Type 4: runs the callable on the current thread. A callable that throws
                // Exception yields a null result instead of failing the task.
                Object t;
                try {
                    t = ((ResultCallable) this.secondArg).call();
                } catch (Exception unused2) {
                    t = null;
                }
                ResultHolder resultHolder = (ResultHolder) this.thirdArg;
                ((Handler) this.firstArg).post(new TaskRunner(11, resultHolder, t));
                return;
            case 5:
                // Type 5: once the engine is ready, the event config goes to the unfiltered path
                // when its conditions value is null and to the filtered path otherwise.
                UploadMetadata uploadMetadata = (UploadMetadata) this.thirdArg;
                MeasurementEngine measurementEngine = ((NetworkInfoDataCompanion) this.firstArg).engine;
                measurementEngine.checkReady();
                EventConfig eventConfig = (EventConfig) this.secondArg;
                if (eventConfig.conditions.getValue() == null) {
                    measurementEngine.deliverUnfiltered(eventConfig, uploadMetadata);
                    return;
                } else {
                    measurementEngine.deliverFiltered(eventConfig, uploadMetadata);
                    return;
                }
            case 6:
                // Type 6: may rename a campaign event, then offers the event to a per-app runtime
                // taken from a cache before dispatching it.
                Event event = (Event) this.secondArg;
                UploadMetadata uploadMetadata2 = (UploadMetadata) this.thirdArg;
                NetworkInfoDataCompanion networkInfoDataCompanion = (NetworkInfoDataCompanion) this.firstArg;
                MeasurementEngine measurementEngine2 = networkInfoDataCompanion.engine;
                // A _cmp event whose _cis parameter equals either referrer string is logged and
                // replaced by a _cmpx event with the same params, origin and timestamp. An event
                // without params, or with an empty bundle, is left unchanged.
                if ("_cmp".equals(event.name)) {
                    EventParams eventParams = event.params;
                    if (eventParams != null) {
                        BaseBundle bundle = eventParams.bundle;
                        if (bundle.size() != 0) {
                            String string = bundle.getString("_cis");
                            if ("referrer broadcast".equals(string) || "referrer API".equals(string)) {
                                measurementEngine2.getLogger().verbose.log(event.toString(), "Event has been filtered ");
                                event = new Event("_cmpx", eventParams, event.origin, event.timestamp);
                            }
                        }
                    }
                }
                String str = event.name;
                DataRow dataRow = measurementEngine2.dataRow;
                PlaceholderSpan placeholderSpan = measurementEngine2.spans;
                MeasurementEngine.checkNotNull(dataRow);
                // An empty or null appId skips the cache lookup, and a cache miss takes the same
                // route: the event is dispatched unchanged after a debug log.
                String appId = uploadMetadata2.appId;
                e0_2 eesRuntime;
                if (TextUtils.isEmpty(appId)) {
                    eesRuntime = null;
                } else {
                    eesRuntime = (e0_2) dataRow.eesCache.get(appId);
                }
                if (eesRuntime != null) {
                    ScopeComposite scopeComposite = null;
                    // applied stays false when the runtime throws its checked exception, so an
                    // error falls back to dispatching the unmodified event.
                    boolean applied = false;
                    try {
                        scopeComposite = eesRuntime.c;
                        MeasurementEngine.checkNotNull(placeholderSpan);
                        // The event's params are converted to a plain map before being handed to
                        // the runtime.
                        HashMap paramMap = PlaceholderSpan.toParamMap(event.params.toMap(), true);
                        // The name is passed through a prefix mapping first. When the mapping
                        // returns null, the original name is used.
                        String resolved = RunSafelyContinuation.resolve(str, RunSafelyContinuation.PREFIX_ONE, RunSafelyContinuation.PREFIX_TWO);
                        String eventName = resolved == null ? str : resolved;
                        applied = eesRuntime.a(new b_2(eventName, event.timestamp, paramMap));
                    } catch (r0_2 e2) {
                        measurementEngine2.getLogger().error.log(uploadMetadata2.origin, str, "EES error. appId, eventName");
                    }
                    if (!applied) {
                        measurementEngine2.getLogger().debug.log(str, "EES was not applied to event");
                        // checkReady() precedes every dispatchEvent call in this branch, as it
                        // does in the other measurement cases.
                        measurementEngine2.checkReady();
                        measurementEngine2.dispatchEvent(event, uploadMetadata2);
                        return;
                    }
                    // When the runtime applied, its second entry is compared with its first. If
                    // they differ, the edited version is converted back to an Event and dispatched
                    // in place of the original; otherwise the original is dispatched.
                    if (!((b_2) scopeComposite.second).equals((b_2) scopeComposite.first)) {
                        measurementEngine2.getLogger().debug.log(str, "EES edited event");
                        MeasurementEngine.checkNotNull(placeholderSpan);
                        Event event2 = PlaceholderSpan.toEvent((b_2) scopeComposite.second);
                        measurementEngine2.checkReady();
                        measurementEngine2.dispatchEvent(event2, uploadMetadata2);
                    } else {
                        measurementEngine2.checkReady();
                        measurementEngine2.dispatchEvent(event, uploadMetadata2);
                    }
                    // Every event the runtime created is dispatched afterwards, in list order,
                    // with the same upload metadata as the main event.
                    if (!((ArrayList) scopeComposite.third).isEmpty()) {
                        for (b_2 createdEvent : (ArrayList<b_2>) scopeComposite.third) {
                            measurementEngine2.getLogger().debug.log(createdEvent.a, "EES logging created event");
                            MeasurementEngine.checkNotNull(placeholderSpan);
                            Event event3 = PlaceholderSpan.toEvent(createdEvent);
                            measurementEngine2.checkReady();
                            measurementEngine2.dispatchEvent(event3, uploadMetadata2);
                        }
                    }
                } else {
                    measurementEngine2.getLogger().debug.log(uploadMetadata2.appId, "EES not loaded for");
                    measurementEngine2.checkReady();
                    measurementEngine2.dispatchEvent(event, uploadMetadata2);
                }
                return;
            case 7:
                // Type 7: once the engine is ready, stores the event under the string key held in
                // thirdArg.
                NetworkInfoDataCompanion networkInfoDataCompanion2 = (NetworkInfoDataCompanion) this.firstArg;
                networkInfoDataCompanion2.engine.checkReady();
                MeasurementEngine measurementEngine3 = networkInfoDataCompanion2.engine;
                Event event4 = (Event) this.secondArg;
                measurementEngine3.storeEvent((String) this.thirdArg, event4);
                return;
            case 8:
                // Type 8: a packet with a null origin is delivered by name only. Otherwise it is
                // delivered with its params.
                UploadMetadata uploadMetadata3 = (UploadMetadata) this.thirdArg;
                MeasurementEngine measurementEngine4 = ((NetworkInfoDataCompanion) this.firstArg).engine;
                measurementEngine4.checkReady();
                EventPacket eventPacket = (EventPacket) this.secondArg;
                if (eventPacket.getOrigin() == null) {
                    measurementEngine4.deliverWithoutParams(eventPacket.name, uploadMetadata3);
                    return;
                } else {
                    measurementEngine4.deliverWithParams(eventPacket, uploadMetadata3);
                    return;
                }
            case 9:
                // Type 9: applies a client upload result to a queued batch. On success, the batch
                // row is deleted and any linked signal batch is promoted. On backoff, the
                // destination's backoff record is started or advanced. Every non-success status,
                // backoff included, increases the batch's retry count.
                NetworkInfoDataCompanion networkInfoDataCompanion3 = (NetworkInfoDataCompanion) this.secondArg;
                UploadMetadata uploadMetadata4 = (UploadMetadata) this.thirdArg;
                BatchResult batchResult = (BatchResult) this.firstArg;
                MeasurementEngine measurementEngine5 = networkInfoDataCompanion3.engine;
                measurementEngine5.checkReady();
                String str2 = uploadMetadata4.appId;
                ArgumentChecks.checkNotEmpty(str2);
                HashMap map = measurementEngine5.pendingBackoffs;
                measurementEngine5.getDatabaseHelper().beginTransaction();
                measurementEngine5.ensureOpen();
                BatchStore batchStore = measurementEngine5.batchStore;
                MeasurementEngine.checkNotNull(batchStore);
                long j = batchResult.rowId;
                long j2 = batchResult.signalRowId;
                int i = batchResult.status;
                batchStore.beginTransaction();
                batchStore.endTransaction();
                MeasurementBatch measurementBatch = null;
                Cursor cursor = null;
                try {
                    // Reads at most one upload_queue row matching rowId. The getters below rely on
                    // this column order: index 1 is app_id, 2 the batch blob, 3 the URI, and so on
                    // up to 9, the last upload timestamp.
                    cursor = batchStore.getWritableDatabase().query("upload_queue", new String[]{"rowId", "app_id", "measurement_batch", "upload_uri", "upload_headers", "upload_type", "retry_count", "creation_timestamp", "associated_row_id", "last_upload_timestamp"}, "rowId=?", new String[]{String.valueOf(j)}, null, null, null, "1");
                    if (cursor.moveToFirst()) {
                        String batchAppId = cursor.getString(1);
                        ArgumentChecks.checkNotEmpty(batchAppId);
                        measurementBatch = batchStore.insertBatch(batchAppId, j, cursor.getBlob(2), cursor.getString(3), cursor.getString(4), cursor.getInt(5), cursor.getInt(6), cursor.getLong(7), cursor.getLong(8), cursor.getLong(9));
                    }
                } catch (SQLiteException e3) {
                    StringKeyRow queryLogger = ((DatabaseWrapper) batchStore.wrapper).logger;
                    DatabaseWrapper.requireLogger(queryLogger);
                    queryLogger.error.log(j, e3, "Error to querying MeasurementBatch from upload_queue. rowId");
                } finally {
                    // The cursor is closed whether the query and reads succeed or fail.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // When no batch is found, only a warning is logged and nothing else changes.
                if (measurementBatch == null) {
                    measurementEngine5.getLogger().warning.log(str2, j, "[sgtm] Queued batch doesn't exist. appId, rowId");
                } else {
                    String str3 = measurementBatch.destination;
                    int status = UploadStatus.SUCCESS.getNumber();
                    // Success removes any backoff record kept for the batch's destination before
                    // the batch row itself is deleted.
                    if (i == status) {
                        if (map.containsKey(str3)) {
                            map.remove(str3);
                        }
                        BatchStore batchStore2 = measurementEngine5.batchStore;
                        MeasurementEngine.checkNotNull(batchStore2);
                        Long valueOf = Long.valueOf(j);
                        batchStore2.deleteBatch(valueOf);
                        measurementEngine5.getLogger().debug.log(str2, valueOf, "[sgtm] queued batch deleted after successful client upload. appId, rowId");
                        // A positive signalRowId names a linked signal batch. Its row is switched
                        // from the pending signal type to the signal type and given a fresh
                        // creation timestamp, matched on rowid, appId and the pending type
                        // together.
                        if (j2 > 0) {
                            BatchStore batchStore3 = measurementEngine5.batchStore;
                            MeasurementEngine.checkNotNull(batchStore3);
                            DatabaseWrapper databaseWrapper2 = (DatabaseWrapper) batchStore3.wrapper;
                            batchStore3.beginTransaction();
                            batchStore3.endTransaction();
                            Long valueOf2 = Long.valueOf(j2);
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("upload_type", Integer.valueOf(DrmRequest.GOOGLE_SIGNAL.getNumber()));
                            TimeSource timeSource = databaseWrapper2.timeSource;
                            StringKeyRow stringKeyRow = databaseWrapper2.logger;
                            timeSource.getClass();
                            contentValues.put("creation_timestamp", Long.valueOf(System.currentTimeMillis()));
                            try {
                                // Exactly one updated row is expected. Any other count only logs a
                                // warning, while a SQLite error is logged and rethrown out of
                                // run().
                                if (batchStore3.getWritableDatabase().update("upload_queue", contentValues, "rowid=? AND app_id=? AND upload_type=?", new String[]{String.valueOf(j2), str2, String.valueOf(DrmRequest.GOOGLE_SIGNAL_PENDING.getNumber())}) != 1) {
                                    DatabaseWrapper.requireLogger(stringKeyRow);
                                    stringKeyRow.warning.log(str2, valueOf2, "Google Signal pending batch not updated. appId, rowId");
                                }
                            } catch (SQLiteException e4) {
                                DatabaseWrapper.requireLogger(stringKeyRow);
                                stringKeyRow.error.log("Failed to update google Signal pending batch. appid, rowId", str2, Long.valueOf(j2), e4);
                                throw e4;
                            }
                            measurementEngine5.getLogger().debug.log(str2, Long.valueOf(j2), "[sgtm] queued Google Signal batch updated. appId, signalRowId");
                            // The app's backoff is reset only on this signal path, not after every
                            // successful upload.
                            measurementEngine5.resetBackoff(str2);
                        }
                    } else {
                        if (i == UploadStatus.BACKOFF.getNumber()) {
                            // The first backoff for a destination creates a record. Each later
                            // backoff increments its count and recomputes nextRetryAt.
                            BackoffDetails backoffDetails = (BackoffDetails) map.get(str3);
                            if (backoffDetails == null) {
                                backoffDetails = new BackoffDetails(measurementEngine5);
                                map.put(str3, backoffDetails);
                            } else {
                                backoffDetails.count++;
                                backoffDetails.nextRetryAt = backoffDetails.computeNextRetry();
                            }
                            measurementEngine5.getClock().getClass();
                            long currentTimeMillis = System.currentTimeMillis();
                            // The logged wait is nextRetryAt minus now in whole seconds, truncated
                            // by integer division. For example, 90500 ms ahead logs 90.
                            long j3 = (backoffDetails.nextRetryAt - currentTimeMillis) / 1000;
                            measurementEngine5.getLogger().debug.log("[sgtm] Putting sGTM server in backoff mode. appId, destination, nextRetryInSeconds", str2, str3, Long.valueOf(j3));
                        }
                        // This runs for every non-success status, not only backoff.
                        BatchStore batchStore4 = measurementEngine5.batchStore;
                        MeasurementEngine.checkNotNull(batchStore4);
                        Long l = batchResult.rowId;
                        batchStore4.incrementRetry(l);
                        measurementEngine5.getLogger().debug.log(str2, l, "[sgtm] increased batch retry count after failed client upload. appId, rowId");
                    }
                }
                return;
            case 10:
                // Type 10: obtains the app instance id into atomicReference while holding that
                // reference's monitor. It calls notify() on every exit path, so a thread waiting
                // on the reference wakes whether the id arrived, was refused or failed.
                AtomicReference atomicReference = (AtomicReference) this.secondArg;
                synchronized (atomicReference) {
                    try {
                        try {
                            DownloadEngine downloadEngine = (DownloadEngine) this.firstArg;
                            DatabaseWrapper databaseWrapper3 = (DatabaseWrapper) downloadEngine.database;
                            ConsentService consentService = databaseWrapper3.consent;
                            DatabaseWrapper.requireService(consentService);
                            // Without analytics storage consent, the stored instance id and the
                            // consent service's app id are both cleared and the reference is set
                            // to null.
                            if (consentService.getConsentSettings().isGranted(ShelfWriteBlock.ANALYTICS_STORAGE)) {
                                GlobalTtsOverlay globalTtsOverlay = downloadEngine.overlay;
                                if (globalTtsOverlay != null) {
                                    atomicReference.set(globalTtsOverlay.getAppInstanceId((UploadMetadata) this.thirdArg));
                                    // A null id from the overlay stays in the reference but is not
                                    // written to storage. markComplete() still runs in that case.
                                    if (((String) atomicReference.get()) != null) {
                                        IdStore idStore = ((DatabaseWrapper) downloadEngine.database).idStore;
                                        DatabaseWrapper.requireManager(idStore);
                                        idStore.appInstanceId.set((String) atomicReference.get());
                                        ConsentService consentService2 = databaseWrapper3.consent;
                                        DatabaseWrapper.requireService(consentService2);
                                        consentService2.appIdStore.setAppId((String) atomicReference.get());
                                    }
                                    downloadEngine.markComplete();
                                    atomicReference.notify();
                                } else {
                                    StringKeyRow stringKeyRow2 = databaseWrapper3.logger;
                                    DatabaseWrapper.requireLogger(stringKeyRow2);
                                    stringKeyRow2.error.log("Failed to get app instance id");
                                    atomicReference.notify();
                                }
                            } else {
                                StringKeyRow stringKeyRow3 = databaseWrapper3.logger;
                                DatabaseWrapper.requireLogger(stringKeyRow3);
                                stringKeyRow3.info.log("Analytics storage consent denied; will not get app instance id");
                                IdStore idStore2 = ((DatabaseWrapper) downloadEngine.database).idStore;
                                DatabaseWrapper.requireManager(idStore2);
                                idStore2.appInstanceId.set(null);
                                ConsentService consentService3 = databaseWrapper3.consent;
                                DatabaseWrapper.requireService(consentService3);
                                consentService3.appIdStore.setAppId(null);
                                atomicReference.set(null);
                                atomicReference.notify();
                            }
                        } catch (RemoteException e5) {
                            StringKeyRow stringKeyRow4 = ((DatabaseWrapper) ((DownloadEngine) this.firstArg).database).logger;
                            DatabaseWrapper.requireLogger(stringKeyRow4);
                            stringKeyRow4.error.log(e5, "Failed to get app instance id");
                            atomicReference.notify();
                        }
                    } catch (Throwable th3) {
                        atomicReference.notify();
                        throw th3;
                    }
                }
                return;
            case 11:
                // Type 11: performs the same consent-gated fetch as type 10. The metadata comes
                // from secondArg, and the result goes to the receiver in thirdArg instead of a
                // shared reference, so no lock or notify is needed.
                DownloadEngine downloadEngine2 = (DownloadEngine) this.firstArg;
                n0_2 receiver = (n0_2) this.thirdArg;
                DatabaseWrapper databaseWrapper4 = (DatabaseWrapper) downloadEngine2.database;
                ConsentService consentService4 = databaseWrapper4.consent;
                StringKeyRow stringKeyRow5 = databaseWrapper4.logger;
                // This stays null unless the overlay call succeeds, and it is the value the
                // finally block passes on.
                String appInstanceId = null;
                try {
                    try {
                        DatabaseWrapper.requireService(consentService4);
                        if (consentService4.getConsentSettings().isGranted(ShelfWriteBlock.ANALYTICS_STORAGE)) {
                            GlobalTtsOverlay globalTtsOverlay2 = downloadEngine2.overlay;
                            if (globalTtsOverlay2 != null) {
                                appInstanceId = globalTtsOverlay2.getAppInstanceId((UploadMetadata) this.secondArg);
                                if (appInstanceId != null) {
                                    IdStore idStore3 = ((DatabaseWrapper) downloadEngine2.database).idStore;
                                    DatabaseWrapper.requireManager(idStore3);
                                    idStore3.appInstanceId.set(appInstanceId);
                                    DatabaseWrapper.requireService(consentService4);
                                    consentService4.appIdStore.setAppId(appInstanceId);
                                }
                                downloadEngine2.markComplete();
                            } else {
                                DatabaseWrapper.requireLogger(stringKeyRow5);
                                stringKeyRow5.error.log("Failed to get app instance id");
                            }
                        } else {
                            DatabaseWrapper.requireLogger(stringKeyRow5);
                            stringKeyRow5.info.log("Analytics storage consent denied; will not get app instance id");
                            IdStore idStore4 = ((DatabaseWrapper) downloadEngine2.database).idStore;
                            DatabaseWrapper.requireManager(idStore4);
                            idStore4.appInstanceId.set(null);
                            DatabaseWrapper.requireService(consentService4);
                            consentService4.appIdStore.setAppId(null);
                        }
                    } catch (RemoteException e6) {
                        StringKeyRow stringKeyRow6 = ((DatabaseWrapper) downloadEngine2.database).logger;
                        DatabaseWrapper.requireLogger(stringKeyRow6);
                        stringKeyRow6.error.log(e6, "Failed to get app instance id");
                    }
                } finally {
                    // The id (or null) is always handed back to the receiver.
                    PageSource pageSource = ((DatabaseWrapper) downloadEngine2.database).pageSource;
                    DatabaseWrapper.requireService(pageSource);
                    pageSource.setInstanceId(appInstanceId, receiver);
                }
                return;
            case 12:
                // Type 12: forwards a batch upload result through the overlay and then marks the
                // engine complete. With no overlay, the result is dropped after an error log. A
                // RemoteException is logged with the batch rowId, and markComplete() is skipped.
                DownloadEngine downloadEngine3 = (DownloadEngine) this.secondArg;
                UploadMetadata uploadMetadata5 = (UploadMetadata) this.thirdArg;
                BatchResult batchResult2 = (BatchResult) this.firstArg;
                DatabaseWrapper databaseWrapper5 = (DatabaseWrapper) downloadEngine3.database;
                GlobalTtsOverlay globalTtsOverlay3 = downloadEngine3.overlay;
                if (globalTtsOverlay3 == null) {
                    StringKeyRow stringKeyRow8 = databaseWrapper5.logger;
                    DatabaseWrapper.requireLogger(stringKeyRow8);
                    stringKeyRow8.error.log("[sgtm] Discarding data. Failed to update batch upload status.");
                } else {
                    try {
                        globalTtsOverlay3.updateBatchStatus(uploadMetadata5, batchResult2);
                        downloadEngine3.markComplete();
                    } catch (RemoteException e7) {
                        StringKeyRow stringKeyRow9 = databaseWrapper5.logger;
                        DatabaseWrapper.requireLogger(stringKeyRow9);
                        stringKeyRow9.error.log(batchResult2.rowId, e7, "[sgtm] Failed to update batch upload status, rowId, exception");
                    }
                }
                return;
            case 13:
                // Type 13: logs, then tells the wrapped service to finish the given job
                // parameters. The wrapped object must be a Service that also implements
                // JobFinisher, or the cast fails.
                FileDownloadDatabase fileDownloadDatabase = (FileDownloadDatabase) this.secondArg;
                StringKeyRow stringKeyRow7 = (StringKeyRow) this.thirdArg;
                JobParameters jobParameters = (JobParameters) this.firstArg;
                stringKeyRow7.debug.log("AppMeasurementJobService processed last upload request.");
                ((JobFinisher) ((Service) fileDownloadDatabase.wrapped)).finish(jobParameters);
                return;
            case 14:
                // Treated as success when the future cannot be read.
                boolean z = true;
                try {
                    // get() blocks the current thread until the future completes.
                    z = (Boolean) ((ListenableFuture) this.firstArg).get();
                } catch (InterruptedException | ExecutionException unused3) {
                }
                ((ResultDispatcher) this.secondArg).deliver((HolderEntry) this.thirdArg, z);
                return;
            case 15:
                updateProxies();
                return;
            default:
                // Any other type shows a modal warning dialog on the Activity in secondArg. The
                // button listener is built around this runnable.
                Activity activity = (Activity) this.secondArg;
                SecurityDialogListener securityDialogListener = new SecurityDialogListener(this);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                TextUtils.isEmpty(null);
                // Attaches the single confirm button as the dialog's negative button, wired to the
                // listener.
                if (!TextUtils.isEmpty("确定")) {
                    builder.setNegativeButton("确定", securityDialogListener);
                }
                builder.setTitle("安全警告");
                builder.setMessage("安全连接证书校验无效，将无法保证访问数据的安全性，请安装支付宝后重试。");
                AlertDialog create = builder.create();
                // Touching outside does not cancel the dialog, and key presses go to the attached
                // BackKeyBlocker listener.
                create.setCanceledOnTouchOutside(false);
                create.setOnKeyListener(new BackKeyBlocker());
                // A failure to show the dialog is caught. Its stack trace is rendered into a
                // string, and the task returns normally.
                try {
                    create.show();
                    return;
                } catch (Throwable th5) {
                    StringWriter stringWriter = new StringWriter();
                    th5.printStackTrace(new PrintWriter(stringWriter));
                    stringWriter.toString();
                    return;
                }
        }
    }
}
