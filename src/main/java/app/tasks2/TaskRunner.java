/*
 * Runs one of many unrelated background tasks, choosing the task by the integer kind and reading
 * its two inputs from the untyped fields first and second. The main groups are: moving download
 * tasks between pending and active lists when a download service connects or drops; starting up
 * the measurement components and settling their stored, manifest and init-supplied settings;
 * answering session, consent, screen and interceptor requests; handling client connection and
 * sign-in results; finishing async jobs, work-manager foreground updates and activity recreation.
 * Each call to run takes exactly one branch. The only state the runner holds is its three final
 * fields. Two branches hand the runner itself back for a later run: kind 14 re-posts it, and kind
 * 25 wraps it in a delayed CallbackTask.
 */
package app.tasks2;

import android.app.Application;
import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import androidx.lifecycle.s0_2;

import app.lambda.PaymentOrderTracker;

import app.tasks.QueueRecordFactory;
import app.tasks.ObjectHolder;
import app.tasks.HomeTab;
import app.tasks.DispatchOrder;

import app.apimanager.AppStartupChecker;
import app.apimanager.CallbackTask;
import app.apimanager.ClientKey;
import app.apimanager.ClientMap;
import app.apimanager.ClientRecord;
import app.async.AsyncJob;
import app.async.JobState;
import app.base.ComponentBase;
import app.bridge.CallbackAdapter;
import app.client.ClientBroker;
import app.compat.ActivityRecreator;
import app.compat.RecreationCallbacks;
import app.connection.ConnectionState;
import app.core2.FileDownloadDatabase;
import app.core2.TaggedDispatcher;
import app.dispatch.ClientConnection;
import app.dispatch.LogChannel;
import app.downloader.AppDatabaseHolder;
import app.downloader.AuthErrorCode;
import app.downloader.CardLayout;
import app.downloader.EngineVoice;
import app.downloader.ErrorSource;
import app.downloader.QueryDriver;
import app.downloader.WidgetVersionEntity;
import app.epub.FlagHelper;
import app.events.PostDispatcher;
import app.events.QueuedPost;
import app.fonts.FontCallback;
import app.functions.ValueConsumer;
import app.futures.ForegroundState;
import app.futures.ResultFuture;
import app.gms.AccountAccessor;
import app.gms.AccountAccessorStub;
import app.gms.BinderProxy;
import app.gms.ColorFilterWrapper;
import app.gms.SignInResult;
import app.holder.MultiHolder;
import app.tts4.ErrorReporter2;
import app.platform.PlatformUtils;
import app.referrer.ReferrerFetcher;
import app.report.ReportClient;
import app.scope.ScopeComposite;
import app.signin.SignInResponse;
import app.speech.text.DownloadListener;
import app.status.ConnectionStatus;
import app.store.EntryStore;
import app.util6.TaskBody;
import app.util7.CssEscaper;
import app.util7.ReaderUtils;
import app.work.model.SelectTextGetter;
import app.work.model.WorkLog;
import app.wrappers.InstantApps;
import app.wrappers.PackageWrappers;

import com.alipay.tscenter.biz.rpc.report.general.DataReportService;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;
import com.google.android.gms.internal.measurement.c0_2;
import com.google.android.gms.internal.measurement.e4_2;
import com.google.android.gms.internal.measurement.g5_2;
import com.google.android.gms.internal.measurement.n0_2;
import com.google.android.gms.internal.measurement.r3_2;
import com.google.android.gms.internal.measurement.s8;
import com.google.android.gms.internal.measurement.v0_2;
import com.google.android.gms.internal.measurement.z_2;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.common.util.concurrent.ListenableFuture;
import com.pelnetec.talnenia.tts.service.MultiPurposeReceiver;
import com.pelnetec.talnenia.ui.reader.readium.ReadiumDiskCache;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import app.configcache.ConfigFlags;
import app.configcache.ServiceHolder;
import app.configcache.UploadScheduler;
import app.configcache.EventValidator;
import app.configcache.ScreenReporter;
import app.configcache.NetworkType;
import app.configcache.JobUploader;
import app.configcache.DatabaseWrapper;
import app.configcache.PrefListener;
import app.configcache.SessionTracker;
import app.configcache.AnalyticsCore;
import app.configcache.AccountEntry;
import app.configcache.EventRouter;
import app.configcache.NetworkInfoDataCompanion;
import app.configcache.JobSchedulerHolder;
import app.configcache.CacheProvider;
import app.configcache.DownloadStore;
import app.configcache.StringKeyRow;
import app.configcache.ShelfQueryBlock;
import app.configcache.ShelfWriteBlock;
import app.configcache.FetchItemsContinuation;
import app.configcache.RunSafelyContinuation;
import app.configcache.DownloadTaskInfo;
import app.configcache.AnchorMapBuilder;
import app.configcache.MenuDefaults;
import app.configcache.PreferenceStore;
import app.configcache.LoopState;
import app.configcache.MeasurementService;
import app.configcache.MeasurementLoader;
import app.configcache.MetadataReader;
import app.configcache.DelayedTask;
import app.configcache.RequestEntry;
import app.configcache.ServiceEntry;
import app.configcache.ConsentSettings;
import app.configcache.ConsentState;

/**
 * Runnable whose work is selected by {@code kind}; {@code first} and {@code second} hold its inputs.
 */
public final class TaskRunner implements Runnable {
    /**
     * Chooses the branch of run. Each value from 0 to 28 has its own case. Any other value falls
     * to the default branch, which fails the ResultFuture held in first. toString has special
     * handling only for kind 0.
     */
    public final int kind;
    /**
     * Untyped input that every branch casts to the type it expects. A runner built with a kind and
     * objects that do not match fails with ClassCastException when it runs, not when it is
     * constructed.
     */
    public final Object first;
    /**
     * Second untyped input. Branches use it for the owning component, callback or target, and cast
     * it the same way as first.
     */
    public final Object second;

    /**
     * General constructor that stores the arguments in declaration order: obj becomes first and
     * obj2 becomes second. It checks nothing, so the caller must pair kind with objects of the
     * types that branch casts to.
     */
    public TaskRunner(int kind, Object obj, Object obj2) {
        this.kind = kind;
        this.first = obj;
        this.second = obj2;
    }

    /** Forwards a download service connection change to the registered listeners. */
    private final void notifyConnectionChanged() {
        // The registry of listeners comes from second, and the adapter whose target holds the new
        // ConnectionState comes from first.
        AuthErrorCode events = (AuthErrorCode) this.second;
        CallbackAdapter callbackAdapter = (CallbackAdapter) this.first;
        // The first lookup by the fixed event key is made without a lock, so the common case where
        // listeners exist costs no synchronization.
        LinkedList listeners = (LinkedList) ((HashMap) events.listeners).get("event.service.connect.changed");
        if (listeners == null) {
            // On a miss the lookup is repeated while holding the interned key literal as the
            // monitor, so it lines up with any other code that locks on the same interned string.
            // A second miss means nobody is listening, and the method returns.
            String lock = "event.service.connect.changed".intern();
            synchronized (lock) {
                listeners = (LinkedList) ((HashMap) events.listeners).get("event.service.connect.changed");
                if (listeners == null) {
                    return;
                }
            }
        }
        // The loop walks a toArray copy, so listeners can be added or removed during dispatch
        // without a ConcurrentModificationException. Null slots in the copy are skipped.
        for (Object listener : listeners.toArray()) {
            if (listener != null) {
                QueryDriver queryDriver = (QueryDriver) listener;
                ConnectionState connectionState = (ConnectionState) callbackAdapter.target;
                if (connectionState == ConnectionState.connected) {
                    TaggedDispatcher taggedDispatcher = AppDatabaseHolder.instance.getDispatcher();
                    ArrayList pendingTasks = queryDriver.pendingTasks;
                    synchronized (pendingTasks) {
                        // The pending list is cloned and then cleared while its lock is held, so
                        // each pending task is handled by exactly one connect event. Tasks added
                        // after the clear wait for the next event.
                        List snapshot = (List) queryDriver.pendingTasks.clone();
                        queryDriver.pendingTasks.clear();
                        // Collects each handler key once, so a handler that serves several resumed
                        // tasks gets a single wake-up message instead of one per task.
                        ArrayList handlerKeys = new ArrayList<>(((SparseArray) taggedDispatcher.target).size());
                        for (CardLayout cardLayout : (List<CardLayout>) snapshot) {
                            int key = cardLayout.handlerKey;
                            // A task resumes and joins the active tracker only while the
                            // dispatcher still has a handler for its key; otherwise it is paused.
                            // Example: pending tasks with keys 5, 5 and 9, where only key 5 is
                            // registered. Both key-5 tasks resume, the key-9 task pauses, and
                            // handler 5 receives message 3 once.
                            if (((SparseArray) taggedDispatcher.target).get(key) != null) {
                                cardLayout.resumed = true;
                                cardLayout.resume();
                                EngineVoice.tracker.add(cardLayout);
                                if (!handlerKeys.contains(key)) {
                                    handlerKeys.add(Integer.valueOf(key));
                                }
                                continue;
                            }
                            cardLayout.pause();
                        }
                        for (Integer key : (ArrayList<Integer>) handlerKeys) {
                            ((Handler) ((SparseArray) taggedDispatcher.target).get(key.intValue())).sendEmptyMessage(3);
                        }
                    }
                } else if (connectionState == ConnectionState.lost) {
                    // On connection loss the active tasks are pushed back to pending so they can
                    // resume on the next connect. Nothing at all happens when the tracker holds no
                    // active tasks.
                    TaggedDispatcher taggedDispatcher2 = AppDatabaseHolder.instance.getDispatcher();
                    DownloadListener downloadListener = EngineVoice.tracker;
                    if (downloadListener.tasks.size() > 0) {
                        // Both locks are held while tasks move, the pending list first and then
                        // the active list, so no task is seen in neither list mid-move. Any other
                        // code that takes both locks must use the same order to avoid a deadlock.
                        synchronized (queryDriver.pendingTasks) {
                            ArrayList pending = queryDriver.pendingTasks;
                            synchronized (downloadListener.tasks) {
                                for (CardLayout cardLayout2 : (ArrayList<CardLayout>) downloadListener.tasks) {
                                    // Tasks already pending are not added again, so a task sitting
                                    // in both lists ends up once in pending.
                                    if (!pending.contains(cardLayout2)) {
                                        pending.add(cardLayout2);
                                    }
                                }
                                downloadListener.tasks.clear();
                            }
                            for (CardLayout cardLayout3 : (ArrayList<CardLayout>) queryDriver.pendingTasks) {
                                // Every pending task gets record state 0. Its running flag is
                                // cleared only if it does not appear in the tracker's active list
                                // at that moment; that list was emptied just above.
                                cardLayout3.record.state = 0;
                                ArrayList activeTasks = EngineVoice.tracker.tasks;
                                if (!activeTasks.isEmpty() && activeTasks.contains(cardLayout3)) {
                                    continue;
                                }
                                cardLayout3.running = false;
                            }
                            // After the move, every registered handler is sent message code 2, in
                            // key order.
                            SparseArray handlers = (SparseArray) taggedDispatcher2.target;
                            for (int i = 0; i < handlers.size(); i++) {
                                ((Handler) handlers.get(handlers.keyAt(i))).sendEmptyMessage(2);
                            }
                        }
                        // If the service reports it is not connected, a restart is attempted. An
                        // IllegalStateException from start is only logged as a warning, and
                        // downloads then have to be restarted by hand.
                        try {
                            CallbackAdapter service = WidgetVersionEntity.service;
                            if (!((ErrorSource) service.target).isConnected()) {
                                service.start(g5_2.b);
                            }
                        } catch (IllegalStateException e) {
                            ErrorReporter2.warn(queryDriver,
                                    "restart service failed, you may need to restart downloading manually when the app comes back to foreground");
                        }
                    }
                } else {
                    // For any state other than connected or lost, nothing changes; a warning
                    // carrying the count is logged only when active tasks remain.
                    DownloadListener downloadListener2 = EngineVoice.tracker;
                    if (downloadListener2.tasks.size() > 0) {
                        ErrorReporter2.warn(queryDriver,
                                "file download service has be unbound but the size of active tasks are not empty %d ",
                                downloadListener2.tasks.size());
                    }
                }
            }
        }
    }

    /** Initializes the measurement components and applies the stored and manifest settings. */
    private final void startMeasurement() {
        // The container in second receives every component built here, and first supplies the init
        // parameters and the start time. The worker-thread check comes first, so calling from any
        // other thread stops before anything is built.
        DatabaseWrapper measurement = (DatabaseWrapper) this.second;
        DownloadTaskInfo initInfo = (DownloadTaskInfo) this.first;
        NetworkType worker = measurement.worker;
        StringKeyRow logger = measurement.logger;
        PreferenceStore preferences = measurement.preferences;
        EventValidator validator = measurement.validator;
        DatabaseWrapper.requireComponent(worker);
        worker.checkWorkerThread();
        MetadataReader config = measurement.config;
        // The loader, session tracker, event router and upload scheduler are created, set up and
        // stored on the container in this order. The validator, preferences, identity and job
        // scheduler holder are initialized afterwards, in that order.
        MeasurementLoader loader = new MeasurementLoader(measurement);
        loader.setUp();
        measurement.loader = loader;
        v0_2 initParams = initInfo.initParams;
        // A missing init-parameter object gives the session tracker a version of 0 instead of a
        // null dereference.
        long dynamiteVersion = initParams == null ? 0L : initParams.a;
        long initTime = initInfo.startTime;
        SessionTracker sessionTracker = new SessionTracker(measurement, initTime, dynamiteVersion);
        sessionTracker.initialize();
        measurement.sessionTracker = sessionTracker;
        EventRouter eventRouter = new EventRouter(measurement);
        eventRouter.initialize();
        measurement.eventRouter = eventRouter;
        UploadScheduler uploadScheduler = new UploadScheduler(measurement);
        uploadScheduler.initialize();
        measurement.uploadScheduler = uploadScheduler;
        // Every component below follows one pattern. It fails with "Can't initialize twice" if it
        // is already initialized, does its setup, increments the owner's initializedComponents
        // counter and sets its initialized flag. That counter is compared with expectedComponents
        // further down.
        boolean validatorInitialized = validator.initialized;
        DatabaseWrapper validatorOwner = (DatabaseWrapper) validator.owner;
        if (validatorInitialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        validator.checkWorkerThread();
        // The seed comes from SecureRandom. A draw of 0 is retried once; if the retry is also 0, a
        // warning is logged and 0 is stored as the seed anyway.
        Random random = new SecureRandom();
        long nextLong = random.nextLong();
        if (nextLong == 0L) {
            nextLong = random.nextLong();
            if (nextLong == 0L) {
                StringKeyRow validatorLogger = ((DatabaseWrapper) validator.owner).logger;
                DatabaseWrapper.requireComponent(validatorLogger);
                validatorLogger.warning.log("Utils falling back to Random for random id");
            }
        }
        validator.randomSeed.set(nextLong);
        validatorOwner.initializedComponents.incrementAndGet();
        validator.initialized = true;
        if (preferences.initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        // The preferences file is opened with mode 0. has_been_opened is read before it is
        // written, so hasBeenOpened is true only when an earlier launch already set it. The write
        // happens only when the flag was absent or false.
        preferences.prefs = ((DatabaseWrapper) preferences.owner).context
                .getSharedPreferences("com.google.android.gms.measurement.prefs", 0);
        preferences.hasBeenOpened = preferences.prefs.getBoolean("has_been_opened", false);
        if (!preferences.hasBeenOpened) {
            SharedPreferences.Editor editor = preferences.prefs.edit();
            editor.putBoolean("has_been_opened", true);
            editor.apply();
        }
        // Negative configured monitor times are clamped to 0 before checkArgument requires the
        // value to be above 0. The three health-monitor keys share the health_monitor prefix and
        // differ only by suffix.
        long maxTime = Math.max(0L, ((Long) ConfigFlags.monitorTime.get(null)).longValue());
        ReadiumDiskCache healthMonitor = new ReadiumDiskCache();
        healthMonitor.store = preferences;
        ColorFilterWrapper.checkNotEmpty("health_monitor");
        ColorFilterWrapper.checkArgument(maxTime > 0L);
        healthMonitor.startKey = "health_monitor:start";
        healthMonitor.countKey = "health_monitor:count";
        healthMonitor.valueKey = "health_monitor:value";
        healthMonitor.maxTime = maxTime;
        preferences.healthMonitor = healthMonitor;
        ((DatabaseWrapper) preferences.owner).initializedComponents.incrementAndGet();
        preferences.initialized = true;
        SessionTracker identity = measurement.sessionTracker;
        if (identity.initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        DatabaseWrapper identityOwner = (DatabaseWrapper) identity.owner;
        StringKeyRow ownerLogger = identityOwner.logger;
        DatabaseWrapper.requireComponent(ownerLogger);
        // Identity fields are gathered into locals first and assigned together after the package
        // lookups, so every failure path still leaves each field set.
        ownerLogger.verbose.logArgs(identity.sdkVersion, identity.dynamiteVersion, "sdkVersion bundled with app, dynamiteVersion");
        Context context = identityOwner.context;
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        String emptyAppId = "";
        String versionName = "Unknown";
        String installer = "unknown";
        int versionCode;
        String appName;
        // Without a PackageManager, versionCode becomes Integer.MIN_VALUE, the name fields stay
        // "Unknown" and the installer keeps its default of "unknown".
        if (packageManager == null) {
            DatabaseWrapper.requireComponent(ownerLogger);
            ownerLogger.error.logArg(StringKeyRow.safeAppId(packageName), "PackageManager is null, app identity information might be inaccurate. appId");
            versionCode = Integer.MIN_VALUE;
            appName = "Unknown";
            versionName = "Unknown";
        } else {
            try {
                // An IllegalArgumentException leaves the installer as "unknown". A null installer
                // is recorded as manual_install. The one package name compared just below is
                // recorded as an empty string. Every other installer name is kept as returned.
                installer = packageManager.getInstallerPackageName(packageName);
            } catch (IllegalArgumentException e) {
                DatabaseWrapper.requireComponent(ownerLogger);
                ownerLogger.error.logArg(StringKeyRow.safeAppId(packageName), "Error retrieving app installer package name. appId");
            }
            if (installer == null) {
                installer = "manual_install";
            } else if ("com.android.vending".equals(installer)) {
                installer = "";
            }
            appName = "Unknown";
            try {
                // An empty application label falls back to "Unknown". If the lookup throws
                // NameNotFoundException, appName and versionName keep "Unknown" and versionCode
                // becomes Integer.MIN_VALUE, the same as when packageInfo is null.
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                if (packageInfo != null) {
                    CharSequence applicationLabel = packageManager.getApplicationLabel(packageInfo.applicationInfo);
                    if (!TextUtils.isEmpty(applicationLabel)) {
                        appName = applicationLabel.toString();
                    } else {
                        appName = "Unknown";
                    }
                    versionName = packageInfo.versionName;
                    versionCode = packageInfo.versionCode;
                } else {
                    versionCode = Integer.MIN_VALUE;
                    appName = "Unknown";
                    versionName = "Unknown";
                }
            } catch (PackageManager.NameNotFoundException e) {
                DatabaseWrapper.requireComponent(ownerLogger);
                ownerLogger.error.logArgs(StringKeyRow.safeAppId(packageName), appName, "Error retrieving package info. appId, appName");
                versionCode = Integer.MIN_VALUE;
            }
        }
        identity.packageName = packageName;
        identity.installerPackage = installer;
        identity.versionName = versionName;
        identity.versionCode = versionCode;
        identity.appName = appName;
        // firstInstallTime is always reset to 0 on this path, whatever the package info contains.
        identity.firstInstallTime = 0L;
        // The state code only chooses a log line and does not stop startup. Code 0 logs enabled; 1
        // and 4 cite the manifest; 3 the runtime setting; 6 resources; 7 the global setting; 8
        // denied storage consent. Any other code, including 2 and 5, logs a generic message plus
        // an internal error.
        int state = identityOwner.getMeasurementState();
        DatabaseWrapper.requireComponent(ownerLogger);
        if (state == 0) {
            ownerLogger.verbose.log("App measurement collection enabled");
        } else if (state == 1) {
            ownerLogger.info.log("App measurement deactivated via the manifest");
        } else if (state == 3) {
            ownerLogger.info.log("App measurement disabled by setAnalyticsCollectionEnabled(false)");
        } else if (state == 4) {
            ownerLogger.info.log("App measurement disabled via the manifest");
        } else if (state == 6) {
            ownerLogger.notice.log("App measurement deactivated via resources. This method is being deprecated. Please refer to https://firebase.google.com/support/guides/disable-analytics");
        } else if (state == 7) {
            ownerLogger.info.log("App measurement disabled via the global data collection setting");
        } else if (state == 8) {
            ownerLogger.info.log("App measurement disabled due to denied storage consent");
        } else {
            ownerLogger.info.log("App measurement disabled");
            DatabaseWrapper.requireComponent(ownerLogger);
            ownerLogger.internalError.log("Invalid scion state in identity");
        }
        // googleAppId starts empty. It stays empty when resolution returns an empty value or
        // throws IllegalStateException; the exception is only logged.
        identity.googleAppId = "";
        try {
            String resolvedAppId = RunSafelyContinuation.resolveAppId(context, identityOwner.appIdSource);
            identity.googleAppId = !TextUtils.isEmpty(resolvedAppId) ? resolvedAppId : emptyAppId;
            if (state == 0) {
                DatabaseWrapper.requireComponent(ownerLogger);
                ownerLogger.verbose.logArgs(identity.packageName, identity.googleAppId, "App measurement enabled for app package, google app id");
            }
        } catch (IllegalStateException e) {
            DatabaseWrapper.requireComponent(ownerLogger);
            ownerLogger.error.logArgs(StringKeyRow.safeAppId(packageName), e, "Fetching Google App Id failed with exception. appId");
        }
        List safelisted = null;
        identity.safelistedEvents = null;
        MetadataReader ownerConfig = identityOwner.config;
        DatabaseWrapper configOwner = (DatabaseWrapper) ownerConfig.owner;
        ColorFilterWrapper.checkNotEmpty("analytics.safelisted_events");
        // The safelist is a string-array resource whose id is stored as an int under the metadata
        // key. A null bundle, a missing key or a missing resource each leave the list null.
        BaseBundle metadata = ownerConfig.getMetadata();
        Integer resourceId;
        if (metadata == null) {
            StringKeyRow configLogger = configOwner.logger;
            DatabaseWrapper.requireComponent(configLogger);
            configLogger.error.log("Failed to load metadata: Metadata bundle is null");
            resourceId = null;
        } else if (metadata.containsKey("analytics.safelisted_events")) {
            resourceId = metadata.getInt("analytics.safelisted_events");
        } else {
            resourceId = null;
        }
        if (resourceId != null) {
            try {
                String[] stringArray = configOwner.context.getResources().getStringArray(resourceId);
                if (stringArray != null) {
                    safelisted = Arrays.asList(stringArray);
                }
            } catch (Resources.NotFoundException e) {
                StringKeyRow configLogger = configOwner.logger;
                DatabaseWrapper.requireComponent(configLogger);
                configLogger.error.logArg(e, "Failed to load string array from metadata: resource not found");
            }
        }
        // The list is only kept when it is non-empty and every entry is a valid event name.
        checkSafelist: {
            if (safelisted != null) {
                if (safelisted.isEmpty()) {
                    DatabaseWrapper.requireComponent(ownerLogger);
                    ownerLogger.notice.log("Safelisted event list is empty. Ignoring");
                    break checkSafelist;
                }
                for (Object event : safelisted) {
                    EventValidator ownerValidator = identityOwner.validator;
                    DatabaseWrapper.requireInitialized(ownerValidator);
                    if (!ownerValidator.isValidName("safelisted event", (String) event)) {
                        break checkSafelist;
                    }
                }
            }
            // Also reached when no list was loaded at all, so safelistedEvents is then null. The
            // only other outcome is the loaded list, which passed the checks above.
            identity.safelistedEvents = safelisted;
        }
        if (packageManager != null) {
            // Instant-app state is stored as 1 or 0, and it is forced to 0 when no PackageManager
            // is available.
            identity.instantApp = InstantApps.isInstantApp(context) ? 1 : 0;
        } else {
            identity.instantApp = 0;
        }
        ((DatabaseWrapper) identity.owner).initializedComponents.incrementAndGet();
        identity.initialized = true;
        JobSchedulerHolder jobSchedulerHolder = new JobSchedulerHolder(measurement);
        jobSchedulerHolder.initialize();
        measurement.jobSchedulerHolder = jobSchedulerHolder;
        if (jobSchedulerHolder.initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        // The JobScheduler is fetched by its system-service name and stored before the component
        // counter is incremented.
        jobSchedulerHolder.jobScheduler = (JobScheduler) ((DatabaseWrapper) jobSchedulerHolder.owner).context.getSystemService("jobscheduler");
        ((DatabaseWrapper) jobSchedulerHolder.owner).initializedComponents.incrementAndGet();
        jobSchedulerHolder.initialized = true;
        DatabaseWrapper.requireComponent(logger);
        LogChannel debug = logger.debug;
        LogChannel info = logger.info;
        LogChannel verbose = logger.verbose;
        LogChannel error = logger.error;
        config.getAppVersion();
        // The version in this log line is a literal constant, not the value read from config on
        // the line above.
        info.logArg(133005L, "App measurement initialized, version");
        DatabaseWrapper.requireComponent(logger);
        info.log("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE");
        String appId = sessionTracker.getAppId();
        // The hint for the opposite mode is logged: how to turn fast debug logging off when this
        // app id is already the debug app, or the command to turn it on, with the app id appended,
        // when it is not.
        if (validator.isDebugApp(appId, config.debugApp)) {
            DatabaseWrapper.requireComponent(logger);
            info.log("Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none.");
        } else {
            DatabaseWrapper.requireComponent(logger);
            info.log("To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app "
                    .concat(String.valueOf(appId)));
        }
        DatabaseWrapper.requireComponent(logger);
        debug.log("Debug-level message logging enabled");
        int expectedComponents = measurement.expectedComponents;
        AtomicInteger initializedComponents = measurement.initializedComponents;
        // A mismatch between expected and initialized component counts is only logged as an error.
        // Startup continues and started is set to true regardless.
        if (expectedComponents != initializedComponents.get()) {
            DatabaseWrapper.requireComponent(logger);
            error.logArgs(measurement.expectedComponents, initializedComponents.get(), "Not all components initialized");
        }
        measurement.started = true;
        long appStartTime = measurement.startTime;
        AnalyticsCore analytics = measurement.analytics;
        NetworkType currentWorker = measurement.worker;
        DatabaseWrapper.requireComponent(currentWorker);
        currentWorker.checkWorkerThread();
        DatabaseWrapper.requireService(measurement.jobSchedulerHolder);
        // Two conditions can register the broadcast receiver. Trigger mode needs the trigger-URI
        // flag and an upload mode of 1. Upload eligibility alone also registers it and
        // additionally schedules an upload after the configured delay.
        r3_2 eligibility = measurement.jobSchedulerHolder.getUploadEligibility();
        r3_2 eligible = r3_2.CLIENT_UPLOAD_ELIGIBLE;
        s8.a();
        boolean triggerUrisEnabled = config.isFlagEnabled(null, ConfigFlags.triggerUriFlag);
        boolean uploadEligible = eligibility == eligible;
        boolean triggerUploadMode = false;
        if (triggerUrisEnabled) {
            validator.checkWorkerThread();
            triggerUploadMode = validator.getUploadMode() == 1L;
        }
        if (triggerUploadMode || uploadEligible) {
            validator.checkWorkerThread();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.google.android.gms.measurement.TRIGGERS_AVAILABLE");
            filter.addAction("com.google.android.gms.measurement.BATCHES_AVAILABLE");
            // The receiver is registered on the validator owner's context for the two measurement
            // actions added to the filter above.
            MultiPurposeReceiver receiver = new MultiPurposeReceiver(validatorOwner);
            PlatformUtils.registerReceiverCompat(validatorOwner.context, receiver, filter, null);
            StringKeyRow receiverLogger = validatorOwner.logger;
            DatabaseWrapper.requireComponent(receiverLogger);
            receiverLogger.debug.log("Registered app receiver");
            if (uploadEligible) {
                DatabaseWrapper.requireService(measurement.jobSchedulerHolder);
                measurement.jobSchedulerHolder.scheduleUpload((Long) ConfigFlags.uploadDelay.get(null));
            }
        }
        PaymentOrderTracker instanceIdPref = preferences.appInstanceIdPref;
        FetchItemsContinuation storedConsent = preferences.getConsent();
        int storedSource = storedConsent.source;
        ConsentState adStorage = config.getConsentSetting("google_analytics_default_allow_ad_storage", false);
        ConsentState analyticsStorage = config.getConsentSetting("google_analytics_default_allow_analytics_storage", false);
        ConsentState uninitialized = ConsentState.UNINITIALIZED;
        FetchItemsContinuation manifestConsent;
        // Manifest storage defaults win only if at least one of the two is set and source -10 may
        // override the stored consent_source, which reads as 100 when absent.
        if ((adStorage != uninitialized || analyticsStorage != uninitialized)
                && FetchItemsContinuation.canOverride(-10, preferences.getPrefs().getInt("consent_source", 100))) {
            EnumMap map = new EnumMap<>(ShelfWriteBlock.class);
            map.put(ShelfWriteBlock.AD_STORAGE, adStorage);
            map.put(ShelfWriteBlock.ANALYTICS_STORAGE, analyticsStorage);
            manifestConsent = new FetchItemsContinuation(map, -10);
        } else {
            // Otherwise, when a googleAppId exists and the stored source is 0, 10, 30 or 40,
            // consent is rewritten at source -10 with no values and false as the second argument.
            // Manifest consent is applied with true instead.
            if (!TextUtils.isEmpty(measurement.getSessionTracker().getGoogleAppId())
                    && (storedSource == 0 || storedSource == 30 || storedSource == 10 || storedSource == 40)) {
                DatabaseWrapper.requireLifecycle(analytics);
                analytics.setConsent(new FetchItemsContinuation(-10), false);
            }
            manifestConsent = null;
        }
        if (manifestConsent != null) {
            DatabaseWrapper.requireLifecycle(analytics);
            analytics.setConsent(manifestConsent, true);
        } else {
            // With no manifest values, the stored consent is what applyConsent receives, so the
            // same settings are reapplied on every start.
            manifestConsent = storedConsent;
        }
        DatabaseWrapper.requireLifecycle(analytics);
        DatabaseWrapper analyticsOwner = (DatabaseWrapper) analytics.owner;
        analytics.applyConsent(manifestConsent);
        preferences.checkWorkerThread();
        // The stored DMA source is parsed from the saved dma_consent_settings string, and that
        // source decides which branch below may write new DMA consent.
        int dmaSource = ConsentSettings.parse(preferences.getPrefs().getString("dma_consent_settings", null)).source;
        ConsentState adPersonalization = config.getConsentSetting("google_analytics_default_allow_ad_personalization_signals", true);
        if (adPersonalization != uninitialized) {
            DatabaseWrapper.requireComponent(logger);
            verbose.logArg(adPersonalization, "Default ad personalization consent from Manifest");
        }
        ConsentState adUserData = config.getConsentSetting("google_analytics_default_allow_ad_user_data", true);
        // DMA consent follows a three-way choice. First, the manifest ad-user-data default at
        // source -10 when it may override the stored source. Otherwise, an empty setting at -10
        // when a googleAppId exists and the stored source is 0 or 30. Otherwise, with no
        // googleAppId, the init bundle's values at source 30.
        if (adUserData != uninitialized && FetchItemsContinuation.canOverride(-10, dmaSource)) {
            DatabaseWrapper.requireLifecycle(analytics);
            EnumMap map = new EnumMap<>(ShelfWriteBlock.class);
            map.put(ShelfWriteBlock.AD_USER_DATA, adUserData);
            analytics.setDmaConsent(new ConsentSettings(map, -10, null, null), true);
        } else if (!TextUtils.isEmpty(measurement.getSessionTracker().getGoogleAppId()) && (dmaSource == 0 || dmaSource == 30)) {
            DatabaseWrapper.requireLifecycle(analytics);
            analytics.setDmaConsent(new ConsentSettings((Boolean) null, -10, (Boolean) null, (String) null), true);
        } else if (TextUtils.isEmpty(measurement.getSessionTracker().getGoogleAppId()) && initParams != null) {
            Bundle consentBundle = initParams.d;
            if (consentBundle != null && FetchItemsContinuation.canOverride(30, dmaSource)) {
                ConsentSettings settings = ConsentSettings.fromBundle(30, consentBundle);
                // Applied only when at least one value is set.
                for (Object value : settings.values.values()) {
                    if ((ConsentState) value != ConsentState.UNINITIALIZED) {
                        DatabaseWrapper.requireLifecycle(analytics);
                        analytics.setDmaConsent(settings, true);
                        break;
                    }
                }
            }
        }
        // TCF handling runs unless the flag is explicitly false, so a missing flag counts as
        // enabled. The listener and its task are created only on the first registration and are
        // reused later.
        Boolean tcfEnabled = config.getBoolean("google_analytics_tcf_data_enabled");
        if (tcfEnabled == null || tcfEnabled) {
            DatabaseWrapper.requireComponent(logger);
            debug.log("TCF client enabled.");
            DatabaseWrapper.requireLifecycle(analytics);
            analytics.checkWorkerThread();
            StringKeyRow analyticsLogger = analyticsOwner.logger;
            DatabaseWrapper.requireComponent(analyticsLogger);
            analyticsLogger.debug.log("Register tcfPrefChangeListener.");
            if (analytics.tcfPrefListener == null) {
                analytics.tcfTask = new AnchorMapBuilder(analytics, analyticsOwner, 2);
                analytics.tcfPrefListener = new PrefListener(analytics);
            }
            PreferenceStore ownerPrefs = analyticsOwner.preferences;
            DatabaseWrapper.requireInitialized(ownerPrefs);
            ownerPrefs.getTcfPrefs().registerOnSharedPreferenceChangeListener(analytics.tcfPrefListener);
            DatabaseWrapper.requireLifecycle(analytics);
            analytics.updateTcfData();
        }
        io.sentry.android.core.q_2 firstOpenTime = preferences.firstOpenTime;
        if (firstOpenTime.a() == 0L) {
            DatabaseWrapper.requireComponent(logger);
            verbose.logArg(appStartTime, "Persisting first open");
            firstOpenTime.b(appStartTime);
        }
        DatabaseWrapper.requireLifecycle(analytics);
        FileDownloadDatabase deferredState = analytics.deferredState;
        // Consent diagnostics are cleared only when the deferred state is both active and pending.
        if (deferredState.isActive() && deferredState.isPending()) {
            PreferenceStore statePrefs = ((DatabaseWrapper) deferredState.wrapped).preferences;
            DatabaseWrapper.requireInitialized(statePrefs);
            statePrefs.consentDiagnosticsPref.set(null);
        }
        // When measurement is disabled but collection is enabled, the missing permissions and
        // components are reported, ending with an uploading-not-possible error. Receiver and
        // service checks are skipped for system apps and when running as the measurement service.
        if (!measurement.isEnabled()) {
            if (measurement.isCollectionEnabled()) {
                if (!validator.hasPermission("android.permission.INTERNET")) {
                    DatabaseWrapper.requireComponent(logger);
                    error.log("App is missing INTERNET permission");
                }
                if (!validator.hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
                    DatabaseWrapper.requireComponent(logger);
                    error.log("App is missing ACCESS_NETWORK_STATE permission");
                }
                Context appContext = measurement.context;
                if (!PackageWrappers.get(appContext).isSystemApp() && !config.isMeasurementService()) {
                    if (!EventValidator.isReceiverEnabled(appContext)) {
                        DatabaseWrapper.requireComponent(logger);
                        error.log("AppMeasurementReceiver not registered/enabled");
                    }
                    if (!EventValidator.isServiceEnabled(appContext)) {
                        DatabaseWrapper.requireComponent(logger);
                        error.log("AppMeasurementService not registered/enabled");
                    }
                }
                DatabaseWrapper.requireComponent(logger);
                error.log("Uploading is not possible. App measurement disabled");
            }
        } else {
            // When the googleAppId differs from the one stored at the last start, all preferences
            // are wiped except measurement_enabled. Local data, the service connection, the
            // first-open time and the instance id are reset. The current id is then stored in both
            // cases.
            if (!TextUtils.isEmpty(measurement.getSessionTracker().getGoogleAppId())) {
                String googleAppId = measurement.getSessionTracker().getGoogleAppId();
                preferences.checkWorkerThread();
                String storedAppId = preferences.getPrefs().getString("gmp_app_id", null);
                boolean empty = TextUtils.isEmpty(googleAppId);
                boolean storedEmpty = TextUtils.isEmpty(storedAppId);
                if (!empty && !storedEmpty) {
                    ColorFilterWrapper.checkNotNull(googleAppId);
                    if (!googleAppId.equals(storedAppId)) {
                        DatabaseWrapper.requireComponent(logger);
                        info.log("Rechecking which service to use due to a GMP App Id change");
                        preferences.checkWorkerThread();
                        preferences.checkWorkerThread();
                        Boolean measurementEnabled;
                        // measurement_enabled is read before the clear and written back
                        // afterwards, so the user's choice survives the wipe. A key that was
                        // missing stays missing.
                        if (preferences.getPrefs().contains("measurement_enabled")) {
                            measurementEnabled = preferences.getPrefs().getBoolean("measurement_enabled", true);
                        } else {
                            measurementEnabled = null;
                        }
                        SharedPreferences.Editor editor = preferences.getPrefs().edit();
                        editor.clear();
                        editor.apply();
                        if (measurementEnabled != null) {
                            preferences.checkWorkerThread();
                            SharedPreferences.Editor editor2 = preferences.getPrefs().edit();
                            editor2.putBoolean("measurement_enabled", measurementEnabled);
                            editor2.apply();
                        }
                        measurement.getLocalStore().reset();
                        measurement.uploadScheduler.disconnect();
                        measurement.uploadScheduler.resetConnection();
                        firstOpenTime.b(appStartTime);
                        instanceIdPref.set(null);
                    }
                }
                String latestAppId = measurement.getSessionTracker().getGoogleAppId();
                preferences.checkWorkerThread();
                SharedPreferences.Editor editor = preferences.getPrefs().edit();
                editor.putString("gmp_app_id", latestAppId);
                editor.apply();
            }
            // Without analytics storage consent, the stored instance id is dropped before being
            // cached on analytics, so the cache then holds whatever get returns after the reset.
            if (!preferences.getConsent().isGranted(ShelfWriteBlock.ANALYTICS_STORAGE)) {
                instanceIdPref.set(null);
            }
            DatabaseWrapper.requireLifecycle(analytics);
            String instanceId = instanceIdPref.get();
            analytics.cachedInstanceId.set(instanceId);
            // Checks for the remote config class by name. If it cannot be loaded, stored rollouts
            // are logged as a warning and cleared.
            try {
                validatorOwner.context.getClassLoader().loadClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
            } catch (ClassNotFoundException e) {
                PaymentOrderTracker rolloutsPref = preferences.rolloutsPref;
                if (!TextUtils.isEmpty(rolloutsPref.get())) {
                    DatabaseWrapper.requireComponent(logger);
                    logger.warning.log("Remote config removed with active feature rollouts");
                    rolloutsPref.set(null);
                }
            }
            if (!TextUtils.isEmpty(measurement.getSessionTracker().getGoogleAppId())) {
                boolean collectionEnabled = measurement.isCollectionEnabled();
                SharedPreferences prefs = preferences.prefs;
                // Deferred collection is written as the inverse of collectionEnabled only when
                // neither the prefs nor config have set it. A null prefs object counts as not set.
                if ((prefs == null ? true : !prefs.contains("deferred_analytics_collection")) && !config.isDeferredCollectionSet()) {
                    preferences.setDeferredCollection(!collectionEnabled);
                }
                if (collectionEnabled) {
                    DatabaseWrapper.requireLifecycle(analytics);
                    analytics.startSession();
                }
                AccountEntry sessionManager = measurement.sessionManager;
                DatabaseWrapper.requireLifecycle(sessionManager);
                sessionManager.sessionTimer.clear();
                measurement.getUploadScheduler().requestAppInstanceId(new AtomicReference<>());
                measurement.getUploadScheduler().setDmaData(preferences.dmaPref.read());
            }
        }
        s8.a();
        if (config.isFlagEnabled(null, ConfigFlags.triggerUriFlag)) {
            validator.checkWorkerThread();
            if (validator.getUploadMode() == 1L) {
                // Delay is the boot delay plus up to 5 s of jitter minus the time since boot,
                // floored at 500 ms. Example: 30 s, jitter 1200, 20000 ms since boot gives 11200
                // ms. At 40000 ms since boot the sum is negative, so 500 is used and nothing is
                // logged.
                long bootDelaySeconds = ((Integer) ConfigFlags.bootDelaySeconds.get(null)).intValue();
                int jitter = new Random().nextInt(5000);
                long delay = Math.max(500L, bootDelaySeconds * 1000L + jitter - SystemClock.elapsedRealtime());
                if (delay > 500L) {
                    DatabaseWrapper.requireComponent(logger);
                    verbose.logArg(delay, "Waiting to fetch trigger URIs until some time after boot. Delay in millis");
                }
                DatabaseWrapper.requireLifecycle(analytics);
                analytics.checkWorkerThread();
                // The trigger-URI task is created once and reused, so a later start only
                // reschedules it with a new delay.
                if (analytics.triggerUriTask == null) {
                    analytics.triggerUriTask = new AnchorMapBuilder(analytics, analyticsOwner, 0);
                }
                analytics.triggerUriTask.schedule(delay);
            }
        }
        // The startup flag is set last, after every earlier step has returned without throwing.
        preferences.startupFlag.set(true);
    }

    /**
     * Dispatches on kind. Each case ends with return or throw, so one call runs exactly one
     * branch, and an exception inside a branch propagates to the caller unless that branch catches
     * it.
     */
    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // Kind 0. first is the future and second the callback. Any throwable from e4_2.j
                // goes to callback.M, with ExecutionException unwrapped to its cause, and the
                // branch stops there.
                io.sentry.internal.debugmeta.c_2 callback = (io.sentry.internal.debugmeta.c_2) this.second;
                ListenableFuture listenableFuture = (ListenableFuture) this.first;
                try {
                    e4_2.j(listenableFuture);
                } catch (ExecutionException e) {
                    callback.M(e.getCause());
                    return;
                } catch (Throwable th) {
                    callback.M(th);
                    return;
                }
                // On success the registering flag is cleared and the trigger-URI state is set to 1
                // before registerNextTriggerUri runs, so the next URI starts only after this one
                // has completed.
                AnalyticsCore analyticsCore = (AnalyticsCore) callback.c;
                analyticsCore.checkWorkerThread();
                callback.f0();
                analyticsCore.registeringTriggerUri = false;
                analyticsCore.triggerUriState = 1;
                StringKeyRow logger = ((DatabaseWrapper) analyticsCore.owner).logger;
                DatabaseWrapper.requireComponent(logger);
                logger.debug.logArg(((CacheProvider) callback.b).uri, "Successfully registered trigger URI");
                analyticsCore.registerNextTriggerUri();
                return;
            }
            // Kind 1. The finally block makes the factory schedule its next item under its lock
            // even when the runnable throws, so one failing item does not stall the queue.
            case 1:
                try {
                    ((Runnable) this.second).run();
                } finally {
                    synchronized (((QueueRecordFactory) this.first).lock) {
                        ((QueueRecordFactory) this.first).scheduleNext();
                    }
                }
                return;
            // Kind 2. Nothing happens once the outer future already holds a ForegroundState.
            // Otherwise the result of first must be non-null, or the worker fails with the "marked
            // important" error.
            case 2:
                if (!(((ObjectHolder) this.second).future.value instanceof ForegroundState)) {
                    try {
                        // get() blocks until the first future completes. Its exceptions, and the
                        // missing-info error, all end up in the outer future through setException.
                        SelectTextGetter selectTextGetter = (SelectTextGetter) ((ResultFuture) this.first).get();
                        if (selectTextGetter == null) {
                            String message = "Worker was marked important (" + ((ObjectHolder) this.second).workSpec.c
                                    + ") but did not provide ForegroundInfo";
                            throw new IllegalStateException(message);
                        }
                        WorkLog.get().debug(ObjectHolder.TAG, "Updating notification for " + ((ObjectHolder) this.second).workSpec.c);
                        ObjectHolder holder = (ObjectHolder) this.second;
                        ResultFuture future = holder.future;
                        DispatchOrder updater = holder.foregroundUpdater;
                        Context context = holder.context;
                        UUID id = holder.worker.b.a;
                        ResultFuture updateFuture = new ResultFuture();
                        // The notification update runs on the updater's executor with its own
                        // future. setFuture chains the outer future to it, so the outer future
                        // completes when the update does.
                        updater.executor.execute(new HomeTab(updater, updateFuture, id, selectTextGetter, context, 0));
                        future.setFuture(updateFuture);
                    } catch (Throwable th) {
                        ((ObjectHolder) this.second).future.setException(th);
                    }
                }
                return;
            // Kind 3. The report result is kept in a static field. If any throwable occurs, a
            // failed result is stored in its place, and its resultCode embeds the full stack trace
            // after a fixed prefix.
            case 3:
                try {
                    ReportClient.lastReportResult = ((DataReportService) ((ReportClient) this.second).secondary).reportData((DataReportRequest) this.first);
                } catch (Throwable th) {
                    DataReportResult dataReportResult = new DataReportResult();
                    ReportClient.lastReportResult = dataReportResult;
                    dataReportResult.success = false;
                    StringWriter stringWriter = new StringWriter();
                    th.printStackTrace(new PrintWriter(stringWriter));
                    dataReportResult.resultCode = "static data rpc upload error, " + stringWriter.toString();
                    StringWriter stringWriter2 = new StringWriter();
                    th.printStackTrace(new PrintWriter(stringWriter2));
                    stringWriter2.toString();
                }
                return;
            // Kind 4 stores second as the activity tracked by the recreation callbacks.
            case 4:
                ((RecreationCallbacks) this.first).activity = this.second;
                return;
            // Kind 5 unregisters the callbacks in second from the Application in first.
            case 5:
                ((Application) this.first).unregisterActivityLifecycleCallbacks((RecreationCallbacks) this.second);
                return;
            // Kind 6 stops an activity through reflection, preferring the method that takes a
            // reason string. first is the thread object and second the token. A plain
            // RuntimeException whose message begins with "Unable to stop" is rethrown; other
            // RuntimeExceptions are dropped; any other throwable is logged.
            case 6: {
                Object token = this.second;
                Object thread = this.first;
                try {
                    Method method = ActivityRecreator.stopWithReasonMethod;
                    if (method != null) {
                        method.invoke(thread, token, Boolean.FALSE, "AppCompat recreation");
                    } else {
                        ActivityRecreator.stopMethod.invoke(thread, token, Boolean.FALSE);
                    }
                } catch (RuntimeException e) {
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null
                            && e.getMessage().startsWith("Unable to stop")) {
                        throw e;
                    }
                } catch (Throwable th) {
                    io.sentry.android.core.AppLog.error("ActivityRecreator", "Exception while invoking performStopActivity", th);
                }
                return;
            }
            // Kind 7. first is the job's result. A failed job, or one that is no longer current,
            // only releases the worker when it was the job being cancelled, which lets the next
            // pending job start. Every path ends with the job marked FINISHED.
            case 7: {
                AsyncJob asyncJob = (AsyncJob) this.second;
                Object result = this.first;
                if (asyncJob.failed.get()) {
                    TaskBody taskBody = asyncJob.worker;
                    if (taskBody.cancellingJob == asyncJob) {
                        SystemClock.uptimeMillis();
                        taskBody.cancellingJob = null;
                        taskBody.executePendingJob();
                    }
                } else {
                    TaskBody taskBody2 = asyncJob.worker;
                    if (taskBody2.currentJob != asyncJob) {
                        if (taskBody2.cancellingJob == asyncJob) {
                            SystemClock.uptimeMillis();
                            taskBody2.cancellingJob = null;
                            taskBody2.executePendingJob();
                        }
                    } else if (!taskBody2.abandoned) {
                        SystemClock.uptimeMillis();
                        taskBody2.currentJob = null;
                        s0_2 liveData = taskBody2.liveData;
                        if (liveData != null) {
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                liveData.setValue(result);
                            } else {
                                liveData.postValue(result);
                            }
                        }
                    }
                }
                asyncJob.state = JobState.FINISHED;
                return;
            }
            // Kind 8 runs only when first is empty or passes verify. Up to four times it reads the
            // first stored entry under the CssEscaper class lock and stops as soon as that value
            // is empty or fails verify. A null context, an empty store or a read failure all count
            // as empty.
            case 8:
                if (TextUtils.isEmpty((String) this.first) || ReaderUtils.verify((Context) this.second, (String) this.first)) {
                    for (int attempt = 0; attempt < 4; attempt++) {
                        Context context = (Context) this.second;
                        Class<CssEscaper> lockClass = CssEscaper.class;
                        String value;
                        found: {
                            failed: {
                                synchronized (lockClass) {
                                    if (context != null) {
                                        EntryStore store = CssEscaper.load(context);
                                        if (!store.entries.isEmpty()) {
                                            try {
                                                value = (String) ((Map.Entry) store.entries.entrySet().iterator().next())
                                                        .getValue();
                                            } catch (Throwable th) {
                                                PlatformUtils.wrapFailure(th);
                                                break failed;
                                            }
                                            break found;
                                        }
                                    }
                                }
                            }
                            value = null;
                        }
                        if (TextUtils.isEmpty(value) || !ReaderUtils.verify((Context) this.second, value)) {
                            return;
                        }
                    }
                    return;
                }
                return;
            case 9:
                notifyConnectionChanged();
                return;
            // Kind 10. The typeface goes to the wrapped callback; when that callback is null, it
            // is dropped without error.
            case 10: {
                FileDownloadDatabase fileDownloadDatabase = (FileDownloadDatabase) this.first;
                Typeface typeface = (Typeface) this.second;
                FontCallback fontCallback = (FontCallback) fileDownloadDatabase.wrapped;
                if (fontCallback != null) {
                    fontCallback.onTypefaceRetrieved(typeface);
                }
                return;
            }
            // Kind 11 hands second to the consumer in first.
            case 11:
                ((ValueConsumer) this.first).accept(this.second);
                return;
            // Kind 12 handles a connection result for the client registered under the connection's
            // key and does nothing if no record exists. Any non-zero status is passed to the
            // record as a failure.
            case 12: {
                ConnectionStatus connectionStatus = (ConnectionStatus) this.first;
                ClientConnection connection = (ClientConnection) this.second;
                ClientBroker clientBroker = (ClientBroker) connection.client;
                ClientRecord clientRecord = (ClientRecord) ((ClientMap) connection.manager).clients.get((ClientKey) connection.apiKey);
                if (clientRecord != null) {
                    // Status 0 marks the connection connected. A client that needs sign-in fetches
                    // its service only if kind 13 has already stored an account accessor. Other
                    // clients fetch with their own scopes; a SecurityException disconnects them
                    // and reports status 10.
                    if (connectionStatus.statusCode == 0) {
                        connection.connected = true;
                        if (clientBroker.requiresSignIn()) {
                            if (connection.connected) {
                                AccountAccessor accountAccessor = (AccountAccessor) connection.accountAccessor;
                                if (accountAccessor != null) {
                                    clientBroker.getRemoteService(accountAccessor, (Set) connection.scopes);
                                }
                            }
                        } else {
                            try {
                                clientBroker.getRemoteService(null, clientBroker.getScopes());
                            } catch (SecurityException e) {
                                io.sentry.android.core.AppLog.error("GoogleApiManager", "Failed to get service from broker. ", e);
                                clientBroker.disconnect("Failed to get service from broker.");
                                clientRecord.onConnectionFailed(new ConnectionStatus(10, null, null), null);
                            }
                        }
                    } else {
                        clientRecord.onConnectionFailed(connectionStatus, null);
                    }
                }
                return;
            }
            // Kind 13. A failing outer status, or a failing resolve status inside a successful
            // result, is reported to the connection. The sign-in client is released on every path,
            // including the early return.
            case 13: {
                AppStartupChecker coordinator = (AppStartupChecker) this.second;
                SignInResponse response = (SignInResponse) this.first;
                ConnectionStatus status = response.status;
                if (status.statusCode == 0) {
                    SignInResult signInResult = response.result;
                    ColorFilterWrapper.checkNotNull(signInResult);
                    ConnectionStatus resolveStatus = signInResult.resolveStatus;
                    if (resolveStatus.statusCode != 0) {
                        String statusText = String.valueOf(resolveStatus);
                        Exception exception = new Exception();
                        io.sentry.android.core.AppLog.o("SignInCoordinator",
                                "Sign-in succeeded with resolve account failure: ".concat(statusText), exception);
                        coordinator.connection.reportFailure(resolveStatus);
                        coordinator.signInClient.release();
                        return;
                    }
                    ClientConnection connection = coordinator.connection;
                    IBinder binder = signInResult.accessorBinder;
                    AccountAccessor accountAccessor;
                    // The binder becomes an accessor: the local interface when it implements
                    // AccountAccessor, otherwise a proxy for the same descriptor, and null when
                    // there is no binder.
                    if (binder == null) {
                        accountAccessor = null;
                    } else {
                        int stubMarker = AccountAccessorStub.stubMarker;
                        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
                        if (localInterface instanceof AccountAccessor) {
                            accountAccessor = (AccountAccessor) localInterface;
                        } else {
                            accountAccessor = new BinderProxy(binder, "com.google.android.gms.common.internal.IAccountAccessor", 3);
                        }
                    }
                    Set scopes = coordinator.scopes;
                    // Accessor and scopes are stored so kind 12 can use them after connecting. The
                    // service is fetched right away only if the connection is already up. A
                    // missing accessor or scope set is reported as status 4.
                    if (accountAccessor != null && scopes != null) {
                        connection.accountAccessor = accountAccessor;
                        connection.scopes = scopes;
                        if (connection.connected) {
                            ((ClientBroker) connection.client).getRemoteService(accountAccessor, scopes);
                        }
                    } else {
                        io.sentry.android.core.AppLog.o("GoogleApiManager",
                                "Received null response from onSignInSuccess", new Exception());
                        connection.reportFailure(new ConnectionStatus(4, null, null));
                    }
                } else {
                    coordinator.connection.reportFailure(status);
                }
                coordinator.signInClient.release();
                return;
            }
            // Kind 14. When FlagHelper asks to defer, this same runner is posted to the store's
            // worker and tried again later. Otherwise scheduledAt is reset to 0 before fire, and
            // fire runs only if a time was set, so one scheduling fires at most once.
            case 14: {
                DownloadStore downloadStore = (DownloadStore) this.first;
                downloadStore.checkReady();
                if (FlagHelper.shouldDefer()) {
                    downloadStore.getWorker().post(this);
                } else {
                    DelayedTask delayedTask = (DelayedTask) this.second;
                    boolean scheduled = delayedTask.scheduledAt != 0L;
                    delayedTask.scheduledAt = 0L;
                    if (scheduled) {
                        delayedTask.fire();
                    }
                }
                return;
            }
            // Kind 15 runs on the owner's worker thread. It sends a bundle holding the package
            // name to the referrer service and reads a Bundle back from the reply parcel, which is
            // then recycled. A null reply bundle or any exception is only logged.
            case 15: {
                ReferrerFetcher fetcher = (ReferrerFetcher) this.second;
                DatabaseWrapper owner = (DatabaseWrapper) ((CallbackAdapter) fetcher.adapter).target;
                NetworkType worker = owner.worker;
                DatabaseWrapper.requireComponent(worker);
                worker.checkWorkerThread();
                Bundle bundle = new Bundle();
                bundle.putString("package_name", (String) fetcher.packageName);
                c0_2 referrerService = (c0_2) this.first;
                try {
                    com.google.android.gms.internal.measurement.x_2 proxy = (com.google.android.gms.internal.measurement.a0_2) referrerService;
                    Parcel data = proxy.d1();
                    z_2.b(data, bundle);
                    Parcel reply = proxy.c1(data, 1);
                    Bundle response = (Bundle) z_2.a(reply, Bundle.CREATOR);
                    reply.recycle();
                    if (response == null) {
                        StringKeyRow logger = owner.logger;
                        DatabaseWrapper.requireComponent(logger);
                        logger.error.log("Install Referrer Service returned a null response");
                    }
                } catch (Exception e) {
                    StringKeyRow logger = owner.logger;
                    DatabaseWrapper.requireComponent(logger);
                    logger.error.logArg(e.getMessage(), "Exception occurred while retrieving the Install Referrer");
                }
                NetworkType currentWorker = owner.worker;
                DatabaseWrapper.requireComponent(currentWorker);
                currentWorker.checkWorkerThread();
                throw new IllegalStateException("Unexpected call on client side");
            }
            case 16:
                startMeasurement();
                return;
            // Kind 17. A request whose value is null goes to processDeferred and any other goes to
            // processEvent. Either call is skipped when no app info exists for its app id, which
            // must not be null.
            case 17: {
                MeasurementService measurementService = ((NetworkInfoDataCompanion) this.second).service;
                measurementService.ensureReady();
                RequestEntry requestEntry = (RequestEntry) this.first;
                if (requestEntry.value.getValue() == null) {
                    String appId = requestEntry.appId;
                    ColorFilterWrapper.checkNotNull(appId);
                    ServiceEntry serviceEntry = measurementService.getAppInfo(appId);
                    if (serviceEntry != null) {
                        measurementService.processDeferred(requestEntry, serviceEntry);
                    }
                } else {
                    String appId = requestEntry.appId;
                    ColorFilterWrapper.checkNotNull(appId);
                    ServiceEntry serviceEntry = measurementService.getAppInfo(appId);
                    if (serviceEntry != null) {
                        measurementService.processEvent(requestEntry, serviceEntry);
                    }
                }
                return;
            }
            // Kind 18 answers a session-id request. An id exists only with analytics storage
            // consent, an unexpired session and a non-zero value from sessionIdTimestamp.
            // Otherwise null is passed to callback.x0, and a RemoteException from that call is
            // only logged.
            case 18: {
                n0_2 callback = (n0_2) this.first;
                ComponentBase component = (AnalyticsCore) this.second;
                DatabaseWrapper owner = (DatabaseWrapper) component.owner;
                AccountEntry sessionManager = owner.sessionManager;
                DatabaseWrapper.requireLifecycle(sessionManager);
                DatabaseWrapper sessionOwner = (DatabaseWrapper) sessionManager.owner;
                PreferenceStore preferenceStore = sessionOwner.preferences;
                DatabaseWrapper.requireInitialized(preferenceStore);
                Long sessionId;
                if (!preferenceStore.getConsent().isGranted(ShelfWriteBlock.ANALYTICS_STORAGE)) {
                    StringKeyRow logger = sessionOwner.logger;
                    DatabaseWrapper.requireComponent(logger);
                    logger.notice.log("Analytics storage consent denied; will not get session id");
                    sessionId = null;
                } else {
                    DatabaseWrapper.requireInitialized(preferenceStore);
                    io.sentry.android.core.q_2 sessionTimestamp = preferenceStore.sessionIdTimestamp;
                    if (!preferenceStore.isSessionExpired(System.currentTimeMillis()) && sessionTimestamp.a() != 0L) {
                        sessionId = sessionTimestamp.a();
                    } else {
                        sessionId = null;
                    }
                }
                if (sessionId != null) {
                    EventValidator eventValidator = owner.validator;
                    DatabaseWrapper.requireInitialized(eventValidator);
                    eventValidator.sendLong(callback, sessionId);
                } else {
                    try {
                        callback.x0(null);
                    } catch (RemoteException e) {
                        StringKeyRow logger = owner.logger;
                        DatabaseWrapper.requireComponent(logger);
                        logger.error.logArg(e, "getSessionId failed with exception");
                    }
                }
                return;
            }
            case 19:
                ((AnalyticsCore) this.second).setMeasurementEnabled((Boolean) this.first, true);
                return;
            // Kind 20 stores new DMA consent only when its source may override the stored one; a
            // lower-precedence source is just logged. After storing, the service is told through a
            // LoopState task when it supports the consent feature, or otherwise through a freshly
            // built request when the service is available.
            case 20: {
                ComponentBase component = (AnalyticsCore) this.second;
                DatabaseWrapper owner = (DatabaseWrapper) component.owner;
                PreferenceStore preferenceStore = owner.preferences;
                StringKeyRow logger = owner.logger;
                DatabaseWrapper.requireInitialized(preferenceStore);
                preferenceStore.checkWorkerThread();
                preferenceStore.checkWorkerThread();
                ConsentSettings storedSettings = ConsentSettings.parse(preferenceStore.getPrefs().getString("dma_consent_settings", null));
                ConsentSettings consentSettings = (ConsentSettings) this.first;
                int source = consentSettings.source;
                if (FetchItemsContinuation.canOverride(source, storedSettings.source)) {
                    SharedPreferences.Editor edit = preferenceStore.getPrefs().edit();
                    edit.putString("dma_consent_settings", consentSettings.serialized);
                    edit.apply();
                    DatabaseWrapper.requireComponent(logger);
                    logger.verbose.logArg(consentSettings, "Setting DMA consent(FE)");
                    DatabaseWrapper databaseWrapper3 = (DatabaseWrapper) component.owner;
                    if (databaseWrapper3.getUploadScheduler().hasConsentFeature()) {
                        UploadScheduler scheduler = databaseWrapper3.getUploadScheduler();
                        scheduler.checkWorkerThread();
                        scheduler.checkInitialized();
                        scheduler.execute(new LoopState(scheduler, 1));
                    } else {
                        UploadScheduler scheduler = databaseWrapper3.getUploadScheduler();
                        scheduler.checkWorkerThread();
                        scheduler.checkInitialized();
                        if (scheduler.isServiceAvailable()) {
                            ServiceEntry serviceEntry = scheduler.buildRequest(false);
                            scheduler.execute(new MenuDefaults(scheduler, serviceEntry));
                        }
                    }
                } else {
                    DatabaseWrapper.requireComponent(logger);
                    logger.info.logArg(source, "Lower precedence consent source ignored, proposed source");
                }
                return;
            }
            // Kind 21. checkState is asked to confirm that no interceptor is set, unless the new
            // holder is the same object as the current one; then the holder is stored.
            case 21: {
                AnalyticsCore analyticsCore = ((AppMeasurementDynamiteService) this.second).a.analytics;
                DatabaseWrapper.requireLifecycle(analyticsCore);
                MultiHolder interceptorHolder = (MultiHolder) this.first;
                analyticsCore.checkWorkerThread();
                analyticsCore.checkInitialized();
                MultiHolder multiHolder = analyticsCore.eventInterceptor;
                if (interceptorHolder != multiHolder) {
                    ColorFilterWrapper.checkState("EventInterceptor already set.", multiHolder == null);
                }
                analyticsCore.eventInterceptor = interceptorHolder;
                return;
            }
            // Kind 22 stores the new id and resets identity only when a previous non-null id
            // differs from it. Example: old null, new B, no reset. Old A, new B, reset. Old A, new
            // A, no reset. Old A, new null, reset, because equals(null) is false.
            case 22: {
                DatabaseWrapper databaseWrapper2 = (DatabaseWrapper) ((AnalyticsCore) this.first).owner;
                SessionTracker tracker = databaseWrapper2.getSessionTracker();
                String str = (String) this.second;
                String currentId = tracker.currentId;
                boolean changed = currentId != null && !currentId.equals(str);
                tracker.currentId = str;
                if (changed) {
                    databaseWrapper2.getSessionTracker().resetIdentity();
                }
                return;
            }
            // Kind 23. With no service, the failure is only logged. A null screen block sends null
            // name and class with id 0. onServiceResponded runs only after sendScreen returns
            // without a RemoteException.
            case 23: {
                UploadScheduler uploadScheduler2 = (UploadScheduler) this.second;
                ScreenReporter screenReporter = uploadScheduler2.service;
                DatabaseWrapper databaseWrapper = (DatabaseWrapper) uploadScheduler2.owner;
                if (screenReporter == null) {
                    StringKeyRow stringKeyRow = databaseWrapper.logger;
                    DatabaseWrapper.requireComponent(stringKeyRow);
                    stringKeyRow.error.log("Failed to send current screen to service");
                } else {
                    try {
                        ShelfQueryBlock shelfQueryBlock = (ShelfQueryBlock) this.first;
                        if (shelfQueryBlock == null) {
                            screenReporter.sendScreen(null, 0L, null, databaseWrapper.context.getPackageName());
                        } else {
                            long screenId = shelfQueryBlock.screenId;
                            screenReporter.sendScreen(shelfQueryBlock.screenName, screenId, shelfQueryBlock.screenClass, databaseWrapper.context.getPackageName());
                        }
                        uploadScheduler2.onServiceResponded();
                    } catch (RemoteException e) {
                        StringKeyRow stringKeyRow2 = databaseWrapper.logger;
                        DatabaseWrapper.requireComponent(stringKeyRow2);
                        stringKeyRow2.error.logArg(e, "Failed to send current screen to the service");
                    }
                }
                return;
            }
            // Kind 24 passes the disconnected component name on to the scheduler.
            case 24:
                ((ServiceHolder) this.second).scheduler.onServiceDisconnected((ComponentName) this.first);
                return;
            // Kind 25 clears the service first. Status 7777 schedules a retry, wrapping this
            // runner in a CallbackTask run after the configured delay on a one-thread scheduler
            // that is created on first use. Any other status reconnects right away.
            case 25: {
                UploadScheduler uploadScheduler = ((ServiceHolder) this.second).scheduler;
                uploadScheduler.service = null;
                if (((ConnectionStatus) this.first).statusCode == 7777) {
                    if (uploadScheduler.reconnectExecutor == null) {
                        uploadScheduler.reconnectExecutor = Executors.newScheduledThreadPool(1);
                    }
                    uploadScheduler.reconnectExecutor.schedule(new CallbackTask(3, this),
                            ((Long) ConfigFlags.reconnectDelay.get(null)).longValue(), TimeUnit.MILLISECONDS);
                } else {
                    uploadScheduler.reconnect();
                }
                return;
            }
            // Kind 26 runs on the worker thread. It appends the runnable to the pending list,
            // creating the list on first use, and then processes everything pending.
            case 26: {
                MeasurementService measurementService = (MeasurementService) this.first;
                measurementService.ensureReady();
                Runnable runnable = (Runnable) this.second;
                measurementService.getWorker().checkWorkerThread();
                if (measurementService.pendingTasks == null) {
                    measurementService.pendingTasks = new ArrayList<>();
                }
                measurementService.pendingTasks.add(runnable);
                measurementService.processPending();
                return;
            }
            // Kind 27 logs the upload and tells the wrapped job service that the job with these
            // parameters has finished.
            case 27: {
                FileDownloadDatabase fileDownloadDatabase = (FileDownloadDatabase) this.first;
                JobParameters jobParameters = (JobParameters) this.second;
                Log.v("FA", "[sgtm] AppMeasurementJobService processed last Scion upload request.");
                ((JobUploader) (Service) fileDownloadDatabase.wrapped).onJobFinished(jobParameters);
                return;
            }
            // Kind 28 delivers the next queued post. An empty queue throws IllegalStateException
            // instead of delivering null.
            case 28: {
                QueuedPost pendingPost = ((android.support.v4.media.session.r) this.first).pollPendingPost();
                if (pendingPost == null) {
                    throw new IllegalStateException("No pending post available");
                }
                ((PostDispatcher) this.second).deliver(pendingPost);
                return;
            }
            // Every kind without its own case fails the ResultFuture in first with the
            // expedited-work error. The exception is caught locally, so run itself returns
            // normally.
            default:
                try {
                    throw new IllegalStateException("Expedited WorkRequests require a Worker to provide an implementation for \n `getForegroundInfo()`");
                } catch (Throwable th) {
                    ((ResultFuture) this.first).setException(th);
                    return;
                }
        }
    }

    /**
     * Only kind 0 gets a custom description. It links a new holder carrying the callback after the
     * composite's current third element and returns the composite's text. Every other kind uses
     * Object's default.
     */
    @Override
    public String toString() {
        switch (this.kind) {
            case 0: {
                ScopeComposite scopeComposite = new ScopeComposite(TaskRunner.class.getSimpleName());
                io.sentry.internal.debugmeta.c_2 callback = (io.sentry.internal.debugmeta.c_2) this.second;
                android.support.v4.media.session.r valueHolder = new android.support.v4.media.session.r(11, false);
                ((android.support.v4.media.session.r) scopeComposite.third).c = valueHolder;
                scopeComposite.third = valueHolder;
                valueHolder.b = callback;
                return scopeComposite.toString();
            }
            default:
                return super.toString();
        }
    }

    /**
     * The argument order is reversed from the main constructor: obj2 becomes second, obj becomes
     * first, and kind comes last.
     */
    public TaskRunner(Object obj2, boolean flag, Object obj, int kind) {
        this.kind = kind;
        this.second = obj2;
        this.first = obj;
    }

    /**
     * Fixed kind 15. The referrer service becomes first, and the fetcher whose adapter and package
     * name run uses becomes second.
     */
    public TaskRunner(ReferrerFetcher fetcher, c0_2 referrerService, ReferrerFetcher otherFetcher) {
        this.kind = 15;
        this.first = referrerService;
        this.second = fetcher;
    }

    /**
     * Fixed kind 26. The measurement service becomes first, and the runnable it will queue becomes
     * second.
     */
    public TaskRunner(FileDownloadDatabase holder, MeasurementService measurementService, Runnable runnable) {
        this.kind = 26;
        this.first = measurementService;
        this.second = runnable;
    }

    /**
     * Fixed kind 18. A null analytics core fails here with NullPointerException instead of later
     * in run.
     */
    public TaskRunner(AnalyticsCore analyticsCore, n0_2 callback) {
        this.kind = 18;
        this.first = callback;
        Objects.requireNonNull(analyticsCore);
        this.second = analyticsCore;
    }

    /**
     * Fixed kind 23. The screen block may be null, which run sends as an empty screen; a null
     * scheduler fails immediately.
     */
    public TaskRunner(UploadScheduler uploadScheduler, ShelfQueryBlock shelfQueryBlock) {
        this.kind = 23;
        this.first = shelfQueryBlock;
        Objects.requireNonNull(uploadScheduler);
        this.second = uploadScheduler;
    }

    /**
     * Fixed kind 28. first is a freshly created holder, from which run polls the post to deliver.
     */
    public TaskRunner(PostDispatcher dispatcher) {
        this.kind = 28;
        this.second = dispatcher;
        this.first = new android.support.v4.media.session.r(21, false);
    }
}
