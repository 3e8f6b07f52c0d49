/*
 * Hosts the home screen, with shelf, store and mine fragments that are all added once and then
 * shown or hidden, and reacts to lifecycle calls, view intents and bus events. onCreate picks the
 * start tab from the intent extra, the first-open flag and login state, creates the download
 * engine and registers this activity's NetSubscribe methods with the network status registry. On a
 * cold start it also resets the diagnostic counters, deletes old APKs and launches auto-download,
 * migration, probe and sync work. Deep links wait in pendingLinkHolder until onPostResume. Login
 * and logout events restart or tear down downloads, migration and TTS.
 */
package com.pelnetec.talnenia.ui.home

import actions.ReaderCallback
import analytics.Analytics
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import callbacks.AutoLoginCallback
import callbacks.DownloadEngineCallbacks
import callbacks.ShelfCallback
import app.sync.AutoSyncTrigger
import app.sync.SyncTrigger
import com.ralterix.lib.swipeBack.SwipeBackLayout
import com.bumptech.glide.PublicContentLinks
import com.bumptech.glide.e_2
import com.gyf.immersionbar.NotchUtils
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.base.APP
import com.pelnetec.talnenia.tools.download.DownloadManager as DownloadEngine
import control.DownloadController
import com.pelnetec.talnenia.tools.download.DownloadSession
import com.pelnetec.talnenia.tools.download.DownloadTask
import com.pelnetec.talnenia.ui.account.SSOLoginActivity
import com.pelnetec.talnenia.ui.reader.readium.PublicationProfileStore
import common.LoginContinuation
import common.SubscriberRegistry
import app.tts4.SdkInitializer
import app.tts4.BaseActivity
import app.tts4.ErrorReporter2
import core.LinkConfigs
import data.ConfigRepository
import debug.DebugFlags
import diag.DiagnosticLog
import app.htmltheme.MessageIds
import app.dialog.NotificationDialog
import events.AutoDownloadEvent
import events.DownloadPreparationFinishedEvent
import app.event.LoginEvent
import app.event.LogoutEvent
import events.NotificationEvent
import events.ProtectedBookRedownloadEvent
import events.ProtectedBookRedownloadResumeEvent
import events.SyncPurchasedDataFinishEvent
import events.UpgradeRedDotChangeEvent
import helpers.PendingLinkHolder
import app.prefs.PreferenceEditor
import home.AutoDownloadTask
import home.HomeNavigator
import home.HomeRunnable
import home.HomeTab
import home.OnTabSelectListener
import app.support2.HomeStoreFragment as StoreFragment
import home.tradeSnapshot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import launchtasks.BackgroundTask
import app.update.SuspendTaskLambda
import app.update.ProbeLauncher
import app.update.ProbeTrigger
import launchtasks.UpgradeChecker
import launchtasks.UpgradeState
import app.booknote.MineFragment
import com.pelnetec.talnenia.constants.DownloadStatus
import app.util.AppUtils
import netstatus.NetStatusBusHolder
import netstatus.SubscriberMethod
import netsubscribe.NetSubscribe
import app.progress.ResumableTask
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.tts2.TtsUiCoordinator
import records.DownloadRecord
import settings.SettingsAccessor
import monitor.StopReason
import app.analytics.PlaybackReason
import app.analytics.TtsDiagnostics
import app.shelf.HomeBookShelfFragment
import app.drm.migration.MigrationTrigger
import app.drm.migration.MigrationHolder
import ui.toast.ToastUtil
import tracking.ActivityTracker
import tts.TtsSingleton
import tts2.TtsSettings
import java.io.File

/**
 * The navigation layout reports tab taps back to this activity, which is set as its
 * OnTabSelectListener in onCreate.
 */
class HomeMainActivity : BaseActivity(), HomeNavigator, OnTabSelectListener {
    /**
     * Keys are HomeTab.tab values. The LinkedHashMap keeps insertion order, so fragments are added
     * in shelf, store, mine order. setupFragments rebuilds it, switchTab and onBackPressed read
     * it.
     */
    val fragments = LinkedHashMap<Int, Fragment>(8)

    lateinit var navigationLayout: HomeBottomNavigationLayout

    lateinit var containerLayout: FrameLayout

    /**
     * Two back presses closer together than backPressIntervalMs exit the app. For example, a first
     * press at 5000 ms stores 5000, and a second at 5800 ms gives 800 < 1000, so the activity
     * exits.
     */
    var lastBackPressTime = 0L
    val backPressIntervalMs = 1000L

    override fun shouldTrackScreen(): Boolean = true

    /**
     * Holds at most one content link to open on the next onPostResume; it is saved and restored
     * across recreation.
     */
    val pendingLinkHolder = PendingLinkHolder()
    /**
     * Epoch seconds, set on cold start and on every onResume; the exit duration is measured from
     * it.
     */
    var sessionStartSec: Long = 0

    /**
     * Assigned in onCreate only after the restricted-redirect check, so the event handlers and
     * onResume check isInitialized before use.
     */
    lateinit var downloadEngine: DownloadEngine

    /**
     * The running auto-download job and the session it was started with; together they decide
     * whether a new trigger may replace the job.
     */
    var autoDownloadJob: Job? = null
    var downloadSession: DownloadSession? = null

    /**
     * Returns silently unless the user is logged in, the network is connected and the
     * autoDownloadEnabled setting is on; trigger is passed to the task as a label.
     */
    fun startAutoDownload(trigger: String) {
        val canAutoDownload = SdkInitializer.requireSdk().account.session.isLoggedIn() && AppUtils.isNetworkConnected() &&
            holder.current().autoDownloadEnabled
        if (!canAutoDownload) {
            return
        }

        // An active job whose session is not yet closed is left running, so repeated triggers such
        // as login, sync finish and events do not start duplicates. An active job on a closed
        // session is replaced.
        val job = autoDownloadJob
        if (job != null && job.isActive) {
            val runningSession = downloadSession
            if (runningSession != null && !runningSession.closed.get()) {
                return
            }
        }
        // Without the app's download manager or a trade snapshot, nothing starts and any existing
        // job is kept.
        val session = APP.instance!!.downloadManager ?: return
        val trades = session.tradeSnapshot ?: return
        // The previous job is cancelled before the new one is stored, so only the latest launch
        // stays referenced.
        autoDownloadJob?.cancel(null)
        downloadSession = session
        // Runs on IO with the shared exception handler inside lifecycleScope, so the job ends when
        // the activity is destroyed.
        autoDownloadJob = lifecycleScope.launch(
            Dispatchers.IO + ErrorReporter2.exceptionHandler,
            block = AutoDownloadTask(session, trigger, trades, this)
        )
    }

    override fun onBackPressed() {
        // Order matters: an open TTS overlay consumes the press first, then the shelf's selection
        // mode, and only then the double-press exit check.
        if (closeTtsOverlay()) return
        if (currentTab == HomeTab.SHELF) {
            // The cast relies on setupFragments having put a HomeBookShelfFragment under the shelf
            // key.
            val adapter = (fragments[HomeTab.SHELF.tab] as HomeBookShelfFragment).shelfAdapter
            if (adapter.exitSelectionMode()) {
                return
            }
        }

        if (System.currentTimeMillis() - lastBackPressTime < backPressIntervalMs) {
            // The usage duration is sent as whole seconds. For example, a start of 1000 and an end
            // of 1300 log "300".
            val sessionEndSec = System.currentTimeMillis() / 1000
            val duration = sessionEndSec - sessionStartSec
            Analytics.logEvent("V1_App_Use_Duration", "Duration", "$duration")
            super.onBackPressed()
        } else {
            // The first press only shows a hint and records its time.
            ToastUtil.show(R.string.click_again_exit)
            lastBackPressTime = System.currentTimeMillis()
        }
    }

    fun handleViewIntent(intent: Intent): Boolean {
        // Returns true only for ACTION_VIEW intents whose data parses into a content link;
        // anything else leaves the intent untouched.
        if (intent.action != Intent.ACTION_VIEW) return false

        val rawUrl = intent.dataString.orEmpty()
        val linkConfig = LinkConfigs.current
        val link = e_2
            .parseContentLink(rawUrl, linkConfig)
            ?: return false

        // Clearing the data stops the same link being handled again when the intent is reused. The
        // stored link is rebuilt from the parsed kind and id with the same link config.
        intent.data = null
        pendingLinkHolder.link = e_2
            .contentLinkOf(link.kind, link.id, linkConfig)!!
        return true
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Logging only happens in debuggable builds.
        if (!DebugFlags.isDebuggable(this)) return
        Log.d(
            /* tag = */ "HomeMainActivity",
            /* msg = */ "onConfigurationChanged: requestedOrientation=${requestedOrientation}, " +
                "orientation=${newConfig.orientation}, fullPlayerVisible=${TtsUiCoordinator.state.value.isFullPlayerVisible}"
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Returning here skips setContentView and every later assignment, which is why
        // downloadEngine must be guarded elsewhere.
        if (redirectIfRestricted()) return
        if (DebugFlags.isDebuggable(this)) {
            Log.d(
                /* tag = */ "HomeMainActivity",
                /* msg = */ "onCreate: firstOpen=${firstOpen}, requestedOrientation=${requestedOrientation}, " +
                    "orientation=${resources.configuration.orientation}"
            )
        }

        setContentView(R.layout.activity_home_main_layout)

        // onDestroy clears this reference only if it still points at this instance.
        ActivityTracker.currentActivity = this

        navigationLayout = findViewById(R.id.home_main_bottom_navigation_layout)
        containerLayout = findViewById(R.id.home_main_container_Layout)

        if (findViewById<View>(android.R.id.content) != null) {
        }

        navigationLayout

        containerLayout
        // setupFragments needs containerLayout, because it clears the container's views.
        setupFragments()

        // The notch height is cached under "NotchHeight", with -1 meaning not yet computed. On
        // notched screens it is at least the status bar height: a 60 px notch with a 72 px status
        // bar stores 72. Screens without a notch store 0. The value is written back even when it
        // came from the cache.
        var notchHeight = PreferenceEditor.getInstance().getInt("NotchHeight", -1)
        if (notchHeight < 0) {
            if (NotchUtils.hasNotchScreen(this)) {
                notchHeight = NotchUtils.getNotchHeight(this@HomeMainActivity)
                val minHeight = com.gyf.immersionbar.ImmersionBar.getStatusBarHeight(this)
                if (notchHeight < minHeight) {
                    notchHeight = minHeight
                }
            } else {
                notchHeight = 0
            }
        }
        val notchStore = PreferenceEditor.getInstance()
        notchStore.editor.putInt("NotchHeight", notchHeight)
        notchStore.save()

        // The swipe-back gesture is turned off on the home screen.
        val swipeBackLayout = swipeHelper?.second as SwipeBackLayout?
        swipeBackLayout?.setEnableGesture(false)

        navigationLayout.onTabSelectListener = this

        // 未指定 HomeTab 时：首次进入默认登录态书架否则商店，非首次进入保留用户最后选中的 Tab。
        val  openBook            = firstOpen
        // openBook captures firstOpen before it is cleared below, and it also gates the cold-start
        // work at the end of onCreate.
        val  hasHomeTabExtra     = intent.hasExtra("HomeTab")
        val  homeTab             = intent.getIntExtra("HomeTab", HomeTab.EMPTY.tab)
        var  targetTab           = currentTab
        val  logged              = SdkInitializer.requireSdk().account.session.isLoggedIn()

        // An explicit HomeTab extra always wins. On a recreation with currentTab MINE and no
        // extra, MINE is kept.
        targetTab = if (hasHomeTabExtra) {
            HomeTab.fromTab(homeTab)
        } else if (openBook || targetTab == HomeTab.EMPTY) {
            if (logged) HomeTab.SHELF else HomeTab.STORE
        } else {
            targetTab
        }

        // The engine is created with engineCallbacks before the first tab switch.
        downloadEngine = DownloadEngine(this)
        downloadEngine.setListener(engineCallbacks)
        // Clearing firstOpen keeps later recreations in the same process from counting as a cold
        // start; onDestroy sets it back unless the destroy is a configuration change.
        if (firstOpen) {
            firstOpen = false
        }

        // Switching to SHELF while logged out starts login instead of showing the tab.
        switchTab(targetTab)
        updateDotView()

        // 注册本页面中带 NetSubscribe 注解的网络状态回调方法
        val netStatusBus = NetStatusBusHolder.instance
        // The registry must have been initialised with the application beforehand, otherwise
        // onCreate throws.
        if ((netStatusBus.primary as APP?) == null) {
            throw IllegalArgumentException("you must NetStatusBus.getInstance().init(getApplication) first")
        }
        val registry = netStatusBus.secondary as SubscriberRegistry
        val subscribers = registry.subscribers
        // The reflection scan runs only if this instance has no entry yet. Annotated methods must
        // return void and take zero or one parameter, otherwise an exception is thrown.
        // Zero-parameter methods are stored with a null parameter type.
        if (subscribers[this] == null) {
            val subscriberMethods = ArrayList<SubscriberMethod>()
            for (method in HomeMainActivity::class.java.declaredMethods) {
                val annotation = method.getAnnotation(NetSubscribe::class.java) ?: continue
                if (!"void".equals(method.genericReturnType.toString(), ignoreCase = true)) {
                    throw IllegalArgumentException("you " + method.name + "method return value must be void")
                }
                val parameterTypes = method.parameterTypes
                val subscriberMethod = if (parameterTypes.isEmpty()) {
                    SubscriberMethod(null, annotation.mode, method)
                } else {
                    if (parameterTypes.size != 1) {
                        throw IllegalArgumentException(
                            "Your method " + method.name + " can have at most one parameter of type NetType "
                        )
                    }
                    SubscriberMethod(parameterTypes[0], annotation.mode, method)
                }
                subscriberMethods.add(subscriberMethod)
            }
            subscribers[this] = subscriberMethods
        }
        // The registry is asked to notify this activity's collected methods right after
        // registration.
        registry.notifyCurrentState(this, subscribers[this])

        // A link still pending when the activity was saved is restored, to be opened in
        // onPostResume.
        if (savedInstanceState != null) {
            val link = savedInstanceState.getString("pendingPublicContentLink")
            if (link != null) {
                pendingLinkHolder.link = link
            }
        }

        // Only a fresh start parses the view intent. On recreation the data is dropped, so an
        // already handled link is not parsed a second time.
        if (savedInstanceState == null) {
            handleViewIntent(intent)
        } else {
        intent.data = null
        }

        if (openBook) {
            // The success count comes from the profile store's preferences and the failure count
            // from PreferenceEditor; a missing key counts as 0.
            val cftPreferences: SharedPreferences =
                ((SdkInitializer.requireSdk().configModule.repository as ConfigRepository).storage.backend as PublicationProfileStore).prefs
            val storedSuccessCount: Int? = if (cftPreferences.contains("cft_success_api_count")) {
                cftPreferences.getInt("cft_success_api_count", 0)
            } else {
                null
            }
            val successApiCount = storedSuccessCount ?: 0
            val cftFailed     = PreferenceEditor.getInstance().getInt("CFTFailedAPICount", 0)
            // If both counts are 0, one log line is written. Otherwise both are logged and reset
            // to 0, so each cold start reports only what happened since the previous one. For
            // example, 5 successes and 2 failures are logged and then both set to 0.
            if (successApiCount <= 0 && cftFailed <= 0) {
                DiagnosticLog.write("CFT \u6a21\u5f0f\u4e0b\u7684 API \u8bf7\u6c42\u7684\u5931\u8d25\u6b21\u6570\u548c\u6210\u529f\u6b21\u6570\u90fd\u4e3a 0", false)
            } else {
                DiagnosticLog.write("CFT \u6a21\u5f0f\u4e0b\u7684 API \u8bf7\u6c42\u5931\u8d25\u6b21\u6570\u548c\u6210\u529f\u6b21\u6570\uff1a\u6210\u529f\u6b21\u6570\u4e3a $successApiCount \u6b21\uff0c\u5931\u8d25\u6b21\u6570\u4e3a $cftFailed \u6b21", false)
                ((SdkInitializer.requireSdk().configModule.repository as ConfigRepository).storage.backend as PublicationProfileStore)
                    .setInt(0, "cft_success_api_count")
                val cftStore = PreferenceEditor.getInstance()
                cftStore.editor.putInt("CFTFailedAPICount", 0)
                cftStore.save()
                DiagnosticLog.write("\u91cd\u7f6e CFT \u6a21\u5f0f\u4e0b\u7684 API \u8bf7\u6c42\u5931\u8d25\u6b21\u6570\u548c\u6210\u529f\u6b21\u6570\u4e3a 0", false)
            }

            // The usage session starts on cold start and an open event is logged with the start
            // second.
            sessionStartSec = System.currentTimeMillis() / 1000
            Analytics.startSession()
            Analytics.logEvent("V1_App_Open", "TimeStamp", "$sessionStartSec")
            CoroutineScope(Dispatchers.IO).launch(ErrorReporter2.exceptionHandler) {
                // Upgrade packages left from an earlier update are deleted; the extension match
                // ignores case, and a failed delete is ignored.
                val apkDir = File(filesDir, "download/APK")
                // mkdirs makes sure the directory exists; a null listing is treated as empty.
                apkDir.mkdirs()
                for (file in apkDir.listFiles() ?: emptyArray()) {
                    if (file.isFile && file.name.substringAfterLast('.', "").equals("apk", true)) file.delete()
                }
            }
            // HomeRunnable with code 0 is queued on the container view, so it runs after onCreate
            // returns.
            containerLayout.post(HomeRunnable(this, 0))
            startAutoDownload("unknown")
            // When a migration monitor is cached, it is marked as cold-started and triggered with
            // COLD_START.
            val monitor = MigrationHolder.sessionCache
            if (monitor != null) {
                monitor.coldStarted = true
                monitor.scheduler.trigger(MigrationTrigger.COLD_START)
            }
            // SuspendTaskLambda runs in lifecycleScope on IO, while BackgroundTask runs in a
            // MainScope that is not tied to this activity.
            lifecycleScope.launch(Dispatchers.IO + ErrorReporter2.exceptionHandler) {
                SuspendTaskLambda(this@HomeMainActivity, 2).invoke(this)
            }
            MainScope().launch(ErrorReporter2.exceptionHandler, block = BackgroundTask(2))
            ProbeLauncher.launchProbe(lifecycleScope, ProbeTrigger.COLD_START)

            // Probe and auto-sync are both launched in lifecycleScope with a COLD_START trigger.
            AutoSyncTrigger.startAutoSync(lifecycleScope, SyncTrigger.COLD_START)
        }
    }

    /**
     * Home fragments the fragment manager already holds, for example ones restored after
     * recreation, are removed in the same transaction that adds fresh ones, so each tab has one
     * instance. All three are added, and switchTab then decides visibility.
     */
    fun setupFragments() {
        val transaction = supportFragmentManager.beginTransaction()
        for (fragment in supportFragmentManager.fragments) {
            when (fragment) {
                is HomeBookShelfFragment,
                is StoreFragment,
                is MineFragment -> transaction.remove(fragment)
            }
        }

        fragments.clear()
        // The shelf fragment receives this activity and a ShelfCallback, and the mine fragment
        // receives readerCallback; both are built before the fragments exist.
        fragments[HomeTab.SHELF.tab] = HomeBookShelfFragment(this@HomeMainActivity).apply {
            onShelfAction = ShelfCallback(18, this@HomeMainActivity)
        }
        fragments[HomeTab.STORE.tab] = StoreFragment()
        fragments[HomeTab.MINE.tab] = MineFragment().apply {
            actionCallback = readerCallback
        }

        containerLayout.removeAllViews()
        for ((_, fragment) in fragments) {
            transaction.add(R.id.home_main_container_Layout, fragment)
        }

        // commitAllowingStateLoss lets this run even after state was saved, as when a logout event
        // arrives in the background.
        transaction.commitAllowingStateLoss()
    }


    fun switchTab(targetTab: HomeTab) {
        when (targetTab) {
            HomeTab.SHELF -> {
                // The shelf needs a logged-in user. Otherwise login starts with a continuation
                // carrying the target tab, and currentTab stays unchanged.
                if (!SdkInitializer.requireSdk().account.session.isLoggedIn()) {
                    SSOLoginActivity.startLogin(this, LoginContinuation(21, this, targetTab))
                    return
                }
            }
            HomeTab.STORE -> { /* no login required */ }
            HomeTab.MINE -> { /* no login required */ }
            HomeTab.EMPTY -> { /* no login required */ }
        }

        val transaction = supportFragmentManager.beginTransaction()
        // Only the fragment whose key equals targetTab.tab is shown; every other one is hidden.
        for ((tab, fragment) in fragments) {
            if (tab == targetTab.tab) {
                transaction.show(fragment)
            } else {
                transaction.hide(fragment)
            }
        }
        transaction.commitAllowingStateLoss()

        // currentTab lives in the companion, so a later instance in the same process can keep the
        // last tab.
        currentTab = targetTab
        // The player capsule is reattached to this activity only while it is showing.
        if (TtsUiCoordinator.state.value.isVisible) {
            overlayController.attachOverlay()
        }

        navigationLayout.setCurrentTabUI(targetTab)
    }

    override fun onResume() {
        // Resetting the start time here means the exit duration counts from the latest resume, not
        // from the cold start.
        sessionStartSec = System.currentTimeMillis() / 1000
        ActivityTracker.currentActivity = this
        super.onResume()
        // Protected books are processed again on each resume once the engine exists.
        if (::downloadEngine.isInitialized) {
            downloadEngine.processProtectedBooks(null)
        }
    }

    override fun onDestroy() {
        // The registry entry added in onCreate is removed so the destroyed instance stops
        // receiving network callbacks.
        val subscribers = (NetStatusBusHolder.instance.secondary as SubscriberRegistry).subscribers
        if (subscribers.isNotEmpty()) {
            subscribers.remove(this)
        }
        // A refresh that is still queued is removed so it cannot run after destroy.
        handler.removeCallbacks(refreshRunnable)
        if (DebugFlags.isDebuggable(this)) {
            Log.d(
                /* tag = */ "HomeMainActivity",
                /* msg = */ "onDestroy: isChangingConfigurations=${isChangingConfigurations()}, " +
                    "requestedOrientation=${requestedOrientation}, orientation=${resources.configuration.orientation}"
            )
        }
        // A real destroy marks the next instance as a first open; a configuration change does not.
        // The upgrade checker flags are reset in both cases.
        firstOpen = !isChangingConfigurations
        UpgradeChecker.checking = false
        UpgradeChecker.prompted = false
        if (ActivityTracker.currentActivity === this) {
            ActivityTracker.currentActivity = null
        }
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // The saved link may be null; onCreate only restores a non-null value.
        outState.putInt("Tab", currentTab.tab)
        outState.putString("pendingPublicContentLink", pendingLinkHolder.link)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        // currentTab is set to STORE before switching; getInt returns 0 if "Tab" is missing.
        currentTab = HomeTab.STORE
        val tab = savedInstanceState.getInt("Tab")
        switchTab(HomeTab.fromTab(tab))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // A visible full player is closed, then the overlay is brought in line with the state.
        closeTtsOverlay()
        overlayController.syncHostState()

        // setIntent makes later intent reads see the new intent.
        setIntent(intent)

        if (handleViewIntent(intent)) {
            return
        }

        val openBook = intent.hasExtra("HomeTab")
        val homeTab = intent.getIntExtra("HomeTab", HomeTab.STORE.tab)
        // The target is the extra if present, else the current tab, with EMPTY mapped to STORE.
        // For example, no extra while on MINE keeps MINE.
        val beforeHomeTab = if (openBook) HomeTab.fromTab(homeTab) else if (currentTab == HomeTab.EMPTY) HomeTab.STORE else currentTab


        if (beforeHomeTab.tab == HomeTab.STORE.tab) {
            switchTab(HomeTab.STORE)

            // A logged-out user who has a stored LoginUserId gets an automatic login attempt after
            // the store is shown.
            val isLoggedIn = SdkInitializer.requireSdk().account.session.isLoggedIn()
            if (!isLoggedIn) {
                val userId = PreferenceEditor.getInstance().getString("LoginUserId", "")
                if (!userId.isNullOrEmpty()) {
                    SSOLoginActivity.startLogin(this, AutoLoginCallback(18, this))
                }
            }
        } else if (beforeHomeTab.tab == HomeTab.MINE.tab) {
            switchTab(HomeTab.MINE)
        } else {
            // Any other tab, SHELF included, goes through startLogin with a continuation for that
            // tab.
            SSOLoginActivity.startLogin(this, LoginContinuation(21, this, beforeHomeTab))
        }
    }

    override fun onPostResume() {
        super.onPostResume()
        if (redirectIfRestricted()) return

        // The link is taken and cleared before opening, so it opens at most once. While finishing
        // or destroyed it stays pending.
        val shouldEmitPendingLink = !isFinishing && !isDestroyed
        val link = if (shouldEmitPendingLink) {
            pendingLinkHolder.link.also { pendingLinkHolder.link = null }
        } else {
            null
        }
        if (link != null) {
            // The link is opened with "runtime" as its source.
            PublicContentLinks.open(this, link, "runtime")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doOnProtectedBookRedownloadResume(event: ProtectedBookRedownloadResumeEvent) {
        // Like onResume, this only acts once the engine has been created.
        if (::downloadEngine.isInitialized) {
            downloadEngine.processProtectedBooks(null)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doAutoDownloadEvent(event: AutoDownloadEvent) {
        startAutoDownload("autoDownloadEvent")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doOnSyncPurchasedDataFinish(event: SyncPurchasedDataFinishEvent) {
        startAutoDownload("purchasedDataSynced")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doOnDownloadPreparationFinished(event: DownloadPreparationFinishedEvent) {
        // Only results for the current session's account are handled. Each resource id is
        // processed separately; if the list is null, a single call with null is made.
        if (::downloadEngine.isInitialized && event.requestId == DownloadEngine.currentSession().accountId) {
            event.resourceIds?.forEach(downloadEngine::processProtectedBooks) ?: downloadEngine.processProtectedBooks(null)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doOnProtectedBookRedownload(event: ProtectedBookRedownloadEvent) {
        if (!::downloadEngine.isInitialized) return
        Log.i("ShelfAutoDownload", "[auto-download] start trigger=protectedBookRedownload")
        downloadEngine.processProtectedBooks(null)
    }

    /**
     * 处理 UpgradeRedDotChangeEvent 事件。
     *
     * @param event 当前事件或生命周期参数。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpgradeRedDotChangeEvent(event: UpgradeRedDotChangeEvent) {
        updateDotView()
    }

    /**
     * The dot is shown if either this flag or UpgradeState reports an upgrade.
     */
    var upgradeDotFlag = false

    fun updateDotView() {
        val layout = navigationLayout
        val hasUpgradeDot = UpgradeState.hasUpgradeDot()
        layout.setDotViewShowState(upgradeDotFlag || hasUpgradeDot)
    }


    /**
     * Main-looper handler and refresh runnable (HomeRunnable code 1); onDestroy removes any
     * pending post.
     */
    val handler = Handler(Looper.getMainLooper())
    val refreshRunnable: Runnable = HomeRunnable(this, 1)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doOnNotificationEvent(event: NotificationEvent) {
        val handlers = handler
        try {
            // A notification with showMethod 1 whose id differs from the last closed dialog id is
            // handed to a ResumableTask on IO, and no refresh is posted. For example, if the
            // closed id equals the latest id, the refresh runs instead.
            val notificationEntity = SdkInitializer.requireSdk().userRepository.latestNotification()

            if (notificationEntity != null && notificationEntity.showMethod == 1) {
                val msgId = MessageIds.idOf(notificationEntity)
                val pref = PreferenceEditor.getInstance().getString("DialogMessageIdClosed", "")
                if (msgId != pref) {
                    CoroutineScope(Dispatchers.IO).launch(ErrorReporter2.exceptionHandler) {
                        ResumableTask(10, 0, notificationEntity, this@HomeMainActivity).invoke(this)
                    }
                    return
                }
            }

            // Removing before posting folds several events into one pending refresh; the catch
            // path does the same.
            handlers.removeCallbacks(refreshRunnable)
            handlers.postDelayed(refreshRunnable, 0)
        } catch (e: Exception) {
            e.printStackTrace()
            handlers.removeCallbacks(refreshRunnable)
            handlers.postDelayed(refreshRunnable, 0)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doOnLoginEvent(event: LoginEvent) {
        // On login, the migration monitor leaves the logged-out state and is triggered, then
        // auto-download is attempted.
        val monitor = MigrationHolder.sessionCache
        if (monitor != null) {
            monitor.loggedOut = false
            monitor.scheduler.trigger(MigrationTrigger.LOGIN)
        }
        startAutoDownload("onLoginEvent")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doOnLogoutEvent(logoutEvent: LogoutEvent) {
        val monitor = MigrationHolder.sessionCache
        // On logout, migration jobs are cancelled and the monitor is marked logged out.
        if (monitor != null) {
            monitor.loggedOut = true
            monitor.scheduler.cancelJobs()
        }

        val downloadComponent = APP.instance!!.downloadManager
        if (downloadComponent != null) {
            // Queued downloads of the app's download manager are dropped.
            downloadComponent.taskManager?.pendingDownloads?.clear()
        }
        val progressCache = DownloadEngine.pendingRedownloads
        // Redownload tickets and dispatched entries are cleared together while holding the cache's
        // lock.
        synchronized(progressCache) {
            (progressCache.tickets as LinkedHashMap<*, *>).clear()
            (progressCache.dispatched as LinkedHashSet<*>).clear()
        }
        // The open download preparations are ended; the empty state is published first and the
        // file leases are given back even if that callback throws.
        DownloadEngine.preparationUpdateAction.cancelAll()
        // All download controllers stop with the LOGOUT reason.
        DownloadController.stopAll(StopReason.LOGOUT)

        // 强制停止 TTS 并清理会话
        Log.d("TtsUiCoordinator", "forceStopAndCleanup: \u5f3a\u5236\u505c\u6b62 TTS \u5e76\u6e05\u7406\u4f1a\u8bdd")
        if (TtsSingleton.isInitialized) {
            // The session end is reported before stop, because the report reads the engine id.
            val reporter = TtsDiagnostics.tracker
            // The session end is only reported when diagnostics are enabled; speed and engine id
            // are passed as lambdas for the tracker to read.
            if (reporter.config.enabled) {
                val engine = TtsSingleton.requireInstance()
                val ttsPreferences = TtsSettings(this)
                reporter.trackSessionEnd(
                    PlaybackReason.LOGOUT,
                    { ttsPreferences.speed },
                    engine::currentEngineId
                )
            }
            TtsSingleton.requireInstance().stop()
        }
        // Releases the reader's TTS if a reader is attached and resets the shared player state.
        TtsUiCoordinator.stopPlayback()

        // The saved TTS session snapshot is cleared and the fragments are rebuilt, so no view
        // state from the previous account remains.
        TtsSettings(this).clearActiveSessionSnapshot()
        setupFragments()

        // 退出登录后切回商店 Tab。
        switchTab(HomeTab.STORE)
    }

    /**
     * Both callbacks are built when the instance is constructed, before onCreate uses them.
     */
    val engineCallbacks = DownloadEngineCallbacks(this)

    val readerCallback = ReaderCallback(16, this)

    var notificationDialog: NotificationDialog? = null

    companion object {
        /**
         * Companion values are shared by every instance in the process and survive activity
         * recreation.
         */
        val holder = SettingsAccessor(1)

        var firstOpen = true

        var currentTab = HomeTab.EMPTY

        /**
         * 判断下载记录是否已下载完成且本地文件存在。
         *
         * @param record 下载记录。
         * @return 返回是否满足当前条件。
         */
        @JvmStatic
        fun isCompletedFile(
            activity: HomeMainActivity,
            record: DownloadRecord
        ): Boolean = setOf(DownloadStatus.COMPLETE, DownloadStatus.UPDATE)
            .contains(record.status) && !record.filePath.isBlank() &&
            File(record.filePath).isFile

        /**
         * 保存汇率
         *
         * @param rateCNY CNY汇率
         * @param rateHKD HKD汇率
         * @param rateTWD TWD汇率
         */
        @JvmStatic
        fun updateExchangeRates(activity: HomeMainActivity, rateCNY: Float?, rateHKD: Float?, rateTWD: Float?) {
            // Each non-null rate is saved under "RateUSD_" plus its currency, and a null rate
            // leaves the stored value as it is. For example, (7.1, null, 31.5) writes only
            // RateUSD_CNY and RateUSD_TWD.
            rateCNY?.let {
                val store = PreferenceEditor.getInstance()
                store.editor.putFloat("RateUSD" + "_CNY", it)
                store.save()
            }
            rateHKD?.let {
                val store = PreferenceEditor.getInstance()
                store.editor.putFloat("RateUSD" + "_HKD", it)
                store.save()
            }
            rateTWD?.let {
                val store = PreferenceEditor.getInstance()
                store.editor.putFloat("RateUSD" + "_TWD", it)
                store.save()
            }
        }
    }
}
