/*
 * Gives every screen a shared base activity that sets the locale, theme and system-bar colours,
 * adds a swipe-back layout and slide transitions, and ties a global TTS overlay to the activity
 * lifecycle. super.onCreate and super.onPostCreate run through initSwipeBack and bindSwipeBack,
 * and each lifecycle hook skips its app work while AppStartupState reports a restriction. onStart
 * and onStop use the companion flags, which all instances share, to detect the app entering and
 * leaving the foreground, and fire analytics, download, DRM, migration and sync work once per
 * transition. onResume attaches the overlay, restores a saved session and registers listeners,
 * while onPause and onDestroy release them. EventBus registration happens at the end of onCreate
 * and is undone in onDestroy.
 */
package app.tts4

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.lifecycleScope
import analytics.Analytics
import app.controller.PageController
import app.dispatchers.AppDispatchers
import app.drm.migration.MigrationHolder
import app.drm.migration.MigrationTrigger
import app.event.ActivityResumedEvent
import app.event.ThemeChangeEvent
import app.helper.DispatchHolder2
import app.integrity.AppStartupState
import app.navigation.NavigationStatePolicy
import app.player.PlayerState
import app.update.ProbeLauncher
import app.update.ProbeTrigger
import app.sleeptimer.SleepTimerController
import app.swipeback.SwipeBackListener
import app.sync.AutoSyncTrigger
import app.sync.SyncTrigger
import app.e2e.TestIdUtils
import app.tts2.TtsTextFormat
import app.tts2.TtsUiCoordinator
import app.util9.AppUtil
import app.util9.CftManager
import app.util9.NetworkEvent
import app.util9.SystemBarInsets
import com.ralterix.lib.swipeBack.SwipeBackLayout
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.base.APP
import com.pelnetec.talnenia.base.RuntimeRestrictedActivity
import com.pelnetec.talnenia.drm.DrmRenewScheduler
import com.pelnetec.talnenia.drm.ValidationTrigger
import com.pelnetec.talnenia.tools.download.ConsentDialog
import com.pelnetec.talnenia.tools.download.DownloadService
import com.pelnetec.talnenia.tools.download.ForegroundChanged
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import tts.TtsPlaybackController
import tts.TtsSingleton

/**
 * Subclasses get a CoroutineScope whose context is that of scope, so anything launched through it
 * runs on the main dispatcher and is cancelled in onDestroy.
 */
abstract class BaseActivity : AppCompatActivity(), CoroutineScope {
    companion object {
        /** 应用级前台状态与首次启动标志 */
        @JvmField
        var foregroundStarted = false

        /**
         * Cleared after the first foreground entry in onStart, so the migration, CFT check, probe
         * and auto-sync triggers are skipped on the very first entry and fire on each later one.
         */
        @JvmField
        var isFirstLaunch = true
    }

    /**
     * Holds this activity as first and the inflated SwipeBackLayout as second; initSwipeBack sets
     * it, bindSwipeBack attaches the layout, and onCreate turns its gesture off.
     */
    var swipeHelper: DispatchHolder2<BaseActivity>? = null
    /**
     * Assigned only in onCreate after the restriction check, so a restricted instance never sets
     * it and reading it there throws UninitializedPropertyAccessException.
     */
    lateinit var immersionBar: ImmersionBar
    /**
     * Makes redirectIfRestricted start the restricted screen and finish only once, however often
     * it is called.
     */
    var redirected = false
    var controller: PageController? = null
    /**
     * Cancelled first thing in onDestroy; coroutines launched through this activity's
     * coroutineContext stop with it.
     */
    val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Epoch seconds; -1 means unset. onStart resets it on each foreground entry and onStop reports
     * now minus it, e.g. set at 1000 and stopped at 1125 logs a duration of "125".
     */
    var startTimeSec = -1L
    /** The "purchase processing" snackbar while one is shown; DispatchingCollector kind 9 replaces it. */
    var processingSnackbar: com.google.android.material.snackbar.Snackbar? = null
    /**
     * Built on first access of overlayController with no locking, so it must only be read from one
     * thread; onDestroy and onPause read it too, which creates the overlay even if it was never
     * used.
     */
    private val overlayLazy: Lazy<GlobalTtsOverlay> = lazy(LazyThreadSafetyMode.NONE) { GlobalTtsOverlay(this) }

    val immersive = true
    val transparentNav = true

    open fun isFullscreenOnly(): Boolean = false

    /**
     * Gates all overlay work in onPostCreate, onPause and onResume, which call it on
     * overlay.hostRef.target; an empty simple name, as an anonymous class has, or a name in the
     * auth list returns false.
     */
    open fun shouldTrackScreen(): Boolean {
        val simpleName = javaClass.simpleName
        if (simpleName.isBlank()) return false
        return !NavigationStatePolicy.AUTH_ACTIVITY_NAMES.contains(simpleName)
    }

    /**
     * Does nothing and returns false unless the full player is showing; otherwise it tells the
     * coordinator, resets the system bars and hides the player without animation, then returns
     * true.
     */
    fun closeTtsOverlay(): Boolean {
        val overlay = overlayController
        val visible = TtsUiCoordinator.state.value.isFullPlayerVisible
        if (!visible) return false
        TtsUiCoordinator.showFullPlayer(false)
        overlay.applySystemBars(false)
        overlay.setFullPlayerVisible(visible = false, animate = false)
        return true
    }

    /**
     * On Android 15 and later onCreate calls this instead of the ImmersionBar setup; the second
     * call runs last and sets both bars transparent, with icon appearance following isLightTheme.
     */
    open fun applyStatusBar() {
        val lightTheme = isLightTheme
        SystemBarInsets.applySystemBarColors(
            this,
            getStatusBarColor(),
            immersive,
            transparentNav,
            false
        )
        SystemBarInsets.setSystemBarColors(this, Color.TRANSPARENT, Color.TRANSPARENT, lightTheme, lightTheme)
    }

    /**
     * Wraps the base context in one that carries the app locale; if reading the locale throws, the
     * plain base context is attached and the early return keeps super from being called twice.
     */
    final override fun attachBaseContext(newBase: Context) {
        val newLocale = try {
            AppUtil.getAppLocale()
        } catch (e: Exception) {
            super.attachBaseContext(newBase)
            return
        }
        // Copies the configuration so the locale is set on the copy, not on newBase's own
        // resources configuration.
        val configuration = Configuration(newBase.resources.configuration)
        configuration.setLocale(newLocale)
        super.attachBaseContext(newBase.createConfigurationContext(configuration))
    }

    /**
     * 切换主题
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun doChangeThemeEvent(nightModeEvent: ThemeChangeEvent) {
        // Restarts this screen with its own intent; the overridden finish applies animateOut,
        // overridePendingTransition(0, 0) then replaces it, and the overridden startActivity calls
        // animateIn after starting.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        finish()
        overridePendingTransition(0, 0)
        startActivity(intent)
    }

    final override val coroutineContext: CoroutineContext get() = scope.coroutineContext

    /**
     * Every finish, including ones from framework or subclass code, ends up with the slide-out
     * transition.
     */
    override fun finish() {
        finishWithAnimation()
    }

    /**
     * 检查运行时约束：命中时清现有任务栈并只保留 RuntimeRestrictedActivity。
     * - 多次触发只执行一次（redirected 标识）；
     * - 带上 NEW_TASK | CLEAR_TASK 清掉后台页面；
     * - 命中限制时返回 true，调用方应在 onCreate 里立刻 return 以短路渲染。
     */
    fun redirectIfRestricted(): Boolean {
        if (!AppStartupState.isRestricted()) return false
        if (!redirected) {
            redirected = true
            startActivity(
                Intent(this, RuntimeRestrictedActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
            finishWithAnimation()
        }
        return true
    }

    /**
     * 页面 Tag
     */
    open val pageTag: String?
        get() = null

    /**
     * 进入动画
     */
    open fun animateIn() {
        overridePendingTransition(
            R.anim.base_slide_in_right,
            R.anim.base_anim_normal
        )
    }

    /**
     * 退出动画
     */
    open fun animateOut() {
        overridePendingTransition(
            R.anim.base_anim_normal,
            R.anim.base_slide_out_right
        )
    }

    /**
     * Calls super.finish directly because finish is overridden to call this method, so calling
     * finish here would recurse without end.
     */
    fun finishWithAnimation() {
        super.finish()
        animateOut()
    }

    val overlayController: GlobalTtsOverlay
        get() = overlayLazy.value

    /**
     * The order matters: super.onCreate runs inside initSwipeBack before the restriction check, so
     * even the redirect path has called super as Activity requires.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        initSwipeBack(savedInstanceState)
        // 命中运行时约束时已跳转 RuntimeRestrictedActivity，直接返回
        if (redirectIfRestricted()) return

        // The locale is applied again here even though attachBaseContext already set it on the
        // context.
        val locale = AppUtil.getAppLocale()
        AppUtil.currentLocale = locale
        AppUtil.updateAppLocale(this, locale)
        // setTheme runs before any content view is set; reader screens keep their own theme.
        if (!usesReaderTheme) {
            setTheme(TtsConfig.getThemeResId())
        }

        // swipeHelper is non-null here because initSwipeBack just set it; swipe-back starts out
        // disabled.
        swipeHelper?.second?.setEnableGesture(false)
        // Android 15+ 记录状态栏高度并启用沉浸式
        if (AppUtil.isAndroid15OrLater()) {
            // The cache is keyed by activity, and the height is measured only when no positive
            // value is stored yet.
            val cache = SystemBarInsets.statusBarInsetCache
            val cachedHeight = cache[this] ?: 0
            if (cachedHeight <= 0) cache[this] = AppUtil.getStatusBarHeight(this)
            SystemBarInsets.applyImmersiveMode(this)
        }

        val bar = ImmersionBar.with(this).autoDarkModeEnable(true, 0.2f)
        immersionBar = bar

        // 阅读页不走此处默认的系统栏逻辑
        if (!isReaderScreen) {
            // Below Android 15 the bars are styled through ImmersionBar with white or dark colours
            // chosen by theme, and init applies them.
            if (AppUtil.isAndroid15OrLater()) {
                applyStatusBar()
            } else {
                if (TtsConfig.isLightTheme()) {
                    immersionBar.apply {
                        statusBarDarkFont(false)
                        statusBarColorInt(this@BaseActivity.getColor(R.color.white))
                        navigationBarColorInt(SystemBarInsets.resolveNavigationBarColor(this@BaseActivity, this@BaseActivity.getColor(R.color.white)))
                        navigationBarDarkIcon(false, 0.2f)
                    }
                } else {
                    immersionBar.apply {
                        statusBarDarkFont(true)
                        statusBarColorInt(this@BaseActivity.getColor(R.color.color_dark_1E1E1E))
                        navigationBarColorInt(SystemBarInsets.resolveNavigationBarColor(this@BaseActivity, this@BaseActivity.getColor(R.color.color_dark_1E1E1E)))
                        navigationBarDarkIcon(true, 0.2f)
                    }
                }
                immersionBar.init()
            }
        }

        // Only fills in an unset value; onStart overwrites it on a foreground entry.
        if (startTimeSec < 0) {
            startTimeSec = System.currentTimeMillis() / 1000
        }

        // Runs last, so a restricted instance that returned early is never registered; onDestroy
        // likewise skips unregistering on that path.
        EventBus.getDefault().register(this)
    }

    /**
     * scope is cancelled before anything else, including on the restricted path.
     */
    override fun onDestroy() {
        scope.cancel()
        if (AppStartupState.isRestricted()) {
            super.onDestroy()
            return
        }
        val overlay = overlayController
        // Reads TtsSingleton only when it is already initialized, so logging does not create it.
        val controllerState = if (TtsSingleton.isInitialized) TtsSingleton.requireInstance().state.value else null
        Log.d(
            "GlobalTtsOverlay",
            "onDestroy: controllerState=$controllerState, bridgeAttached=${overlay.pendingFlag}, serviceBound=${overlay.isServiceBound}"
        )
        // Tears down the overlay in full: pending callbacks, collector, chapter and refresh jobs,
        // the state listener, the service binding, the attached view, delayed tasks and the TTS
        // engine.
        overlay.fullPlayerView?.removeCallbacks(overlay.hideRunnable)
        overlay.pendingJob?.cancel()
        overlay.pendingJob = null
        // pendingFlag marks that clockTickAction was added to the controller's state listeners in
        // onResume, so it is removed only when it was added.
        if (overlay.pendingFlag && TtsSingleton.isInitialized) {
            TtsSingleton.requireInstance().removeStateListener(overlay.clockTickAction)
        }
        overlay.pendingFlag = false
        overlay.unbindTtsService()
        overlay.chapterJob?.cancel()
        overlay.chapterJob = null
        overlay.refreshJob?.cancel()
        overlay.refreshJob = null
        overlay.detachOverlay()
        overlay.delayedTask?.let { overlay.mainHandler.removeCallbacks(it) }
        overlay.delayedTask = null
        // Cleared so a new instance can show the trial prompt again.
        overlay.trialPromptShown = false
        overlay.tts?.shutdown()
        overlay.tts = null

        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onPause() {
        if (AppStartupState.isRestricted()) {
            super.onPause()
            return
        }
        // Clears the shared reference only if it still points to this activity, so a reference set
        // by another activity is left alone.
        if (SessionManager.foregroundActivity.get() === this) {
            SessionManager.foregroundActivity.clear()
        }

        val overlay = overlayController
        // The UI collector is cancelled and the sleep timer listener removed; onResume restarts
        // both.
        if (overlay.hostRef.target.shouldTrackScreen()) {
            overlay.pendingJob?.cancel()
            overlay.pendingJob = null
            SleepTimerController.listeners.remove(overlay.timerListener)

            // Reader hosts skip this block and keep their bridge; other hosts keep the state
            // listener and service binding only while isActiveState holds for the playback state.
            if (!overlay.hostRef.target.isReaderHost) {
                /**
                 * 只有在已初始化时才访问 TtsSingleton，避免主动初始化
                 */
                val state = if (TtsSingleton.isInitialized) TtsSingleton.requireInstance().state.value else null
                val shouldKeepBridge = TtsSingleton.isInitialized && state != null && TtsPlaybackController.isActiveState(state)

                Log.d(
                    "GlobalTtsOverlay",
                    "onPause: playbackState=$state, keepBridge=$shouldKeepBridge, bridgeAttached=${overlay.pendingFlag}, serviceBound=${overlay.isServiceBound}"
                )

                if (!shouldKeepBridge) {
                    if (overlay.pendingFlag && TtsSingleton.isInitialized) {
                        TtsSingleton.requireInstance().removeStateListener(overlay.clockTickAction)
                    }
                    overlay.pendingFlag = false
                    overlay.unbindTtsService()
                }
            }

            // The chapter job is cancelled for every tracked screen, reader or not.
            overlay.chapterJob?.cancel()
            overlay.chapterJob = null
        }
        super.onPause()
    }

    final override fun onPostCreate(savedInstanceState: Bundle?) {
        // bindSwipeBack calls super.onPostCreate and attaches the swipe layout before the
        // restriction check, so both happen on every path.
        bindSwipeBack(savedInstanceState)
        if (AppStartupState.isRestricted()) return

        APP.instance!!.downloadManager?.let {
            ConsentDialog(this, it)
        }
        if (findViewById<View?>(android.R.id.content) != null) {
            TestIdUtils.toTestId(javaClass.simpleName)
        }
        val overlay = overlayController
        if (overlay.hostRef.target.shouldTrackScreen()) {
            val startNs = System.nanoTime()
            // Overlay setup is put off until the main looper is idle; startNs is taken here so the
            // handler gets the time of scheduling.
            Looper.myQueue().addIdleHandler(OverlayInitIdleHandler(startNs, overlay))
        }

        // Runs on the background dispatcher in lifecycleScope, so it is cancelled when this
        // activity is destroyed.
        lifecycleScope.launch(AppDispatchers.background) {
            DeferredStartup.run(this@BaseActivity)
        }
    }

    override fun onResume() {
        // Unlike the other hooks, super.onResume runs before the restriction check.
        super.onResume()
        if (AppStartupState.isRestricted()) return
        // A weak reference, so the shared session state does not keep this activity alive.
        SessionManager.foregroundActivity = WeakReference(this)
        SessionManager.invalidateSession()

        val overlay = overlayController
        if (overlay.hostRef.target.shouldTrackScreen()) {
            val isInitialized = TtsSingleton.isInitialized
            val playbackState = if (isInitialized) TtsSingleton.requireInstance().state.value else null
            val uiState = TtsUiCoordinator.state.value
            val uiVisible = TtsUiCoordinator.state.value.isVisible
            val hasSnapshot = overlay.controller().loadActiveSessionSnapshot() != null

            Log.d(
                "GlobalTtsOverlay",
                "onResume: isReaderHost=${overlay.hostRef.target.isReaderHost}, ttsInit=$isInitialized, controllerState=$playbackState, uiVisible=$uiVisible, hasSnapshot=$hasSnapshot, bridgeAttached=${overlay.pendingFlag}, serviceBound=${overlay.isServiceBound}"
            )

            // When the policy matches the host and UI state, the full player is restored at once;
            // otherwise restoration waits for an idle handler.
            val shouldRestoreOnResume =
                NavigationStatePolicy.matchesMode(overlay.hostRef.target.isReaderHost, uiState)
            if (!shouldRestoreOnResume) {
                Looper.myQueue().addIdleHandler(ResumeIdleHandler(overlay))
            } else {
                Log.d(
                    "GlobalTtsOverlay",
                    "onResume: 命中全屏恢复场景，改为同步恢复 overlay，避免先显示底层 Activity"
                )
                overlay.restoreFullPlayer(true)
            }

            // Starts the UI collector only when none is running; onPause nulls pendingJob, so each
            // resume starts a new one.
            if (overlay.pendingJob?.isActive != true) {
                overlay.pendingJob = overlay.host.lifecycleScope.launch {
                    overlay.collectUiState()
                }
            }

            val timerState = SleepTimerController.state
            // Shows zero when the sleep timer is inactive, otherwise its remaining time.
            overlay.timerText = TtsTextFormat.formatTimer(if (timerState.active) timerState.remainingMillis else 0L)
            SleepTimerController.listeners.add(overlay.timerListener)

            if (!overlay.hostRef.target.isReaderHost) {
                if (!overlay.hostRef.target.isReaderHost) {
                    // No snapshot means nothing is restored. With an active controller the mini
                    // bar and media session are refreshed; initialized but inactive and not ERROR
                    // keeps the snapshot; uninitialized or ERROR clears it, e.g. an initialized
                    // controller in ERROR calls clearStaleSession.
                    val snapshot = overlay.controller().loadActiveSessionSnapshot()
                    if (snapshot == null) {
                        Log.d("GlobalTtsOverlay", "restoreUi: 无持久化快照，跳过恢复")
                    } else {
                        val initialized = TtsSingleton.isInitialized
                        val controllerState = if (initialized) TtsSingleton.requireInstance().state.value else null
                        val shouldKeep = initialized && controllerState != null &&
                            TtsPlaybackController.isActiveState(controllerState)
                        Log.d(
                            "GlobalTtsOverlay",
                            "restoreUi: ttsInit=$initialized, controllerState=$controllerState, shouldKeep=$shouldKeep, resourceId=${snapshot.resourceId}, bookTitle=${snapshot.bookTitle}"
                        )
                        if (!shouldKeep) {
                            if (initialized && controllerState != PlayerState.ERROR) {
                                Log.d(
                                    "GlobalTtsOverlay",
                                    "restoreUi: 控制器暂时非活跃（state=$controllerState），保留快照等待恢复"
                                )
                            } else {
                                overlay.clearStaleSession("restore_global_ui_without_active_controller, initialized=$initialized, state=$controllerState")
                            }
                        } else {
                            val controller = TtsSingleton.requireInstance()
                            overlay.updateVisibility(false)
                            overlay.showMiniBar()
                            overlay.mediaService?.updateSession(
                                GlobalTtsOverlay.buildMetadata(snapshot),
                                overlay.buildPlaybackState(controller.currentProgress(), snapshot)
                            )
                        }
                    }
                }
                // pendingFlag stops a second registration; dispatchCurrentState sends the current
                // state to the new listener at once instead of waiting for the next change.
                if (!overlay.hostRef.target.isReaderHost && TtsSingleton.isInitialized && !overlay.pendingFlag) {
                    val controller = TtsSingleton.requireInstance()
                    val listener = overlay.clockTickAction
                    controller.stateListeners.add(listener)
                    controller.dispatchCurrentState(listener)
                    overlay.pendingFlag = true
                }
                overlay.attachOverlay()
                overlay.updateVisibility(true)
            }

            // compareAndSet runs first, so a pending open request is cleared even when there is no
            // snapshot or TTS is not initialized, and it is then dropped without opening.
            if (TtsUiCoordinator.pendingFullPlayerOpen.compareAndSet(true, false) && hasSnapshot && isInitialized) {
                overlay.openFullPlayer()
            }
        }
        // Posted on each resume that passed the restriction check.
        EventBus.getDefault().post(ActivityResumedEvent())
    }

    override fun onStart() {
        if (AppStartupState.isRestricted()) {
            super.onStart()
            return
        }
        // Runs once per foreground entry; onStop resets the flag when AppUtil reports the app is
        // no longer in the foreground.
        if (!foregroundStarted) {
            foregroundStarted = true
            CftManager.setAppForeground(true)
            val downloadManager = APP.instance!!.downloadManager
            if (downloadManager != null) {
                downloadManager.foreground = true
                downloadManager.taskManager?.let { it.commandChannel.trySend(ForegroundChanged) }
            }
            startTimeSec = System.currentTimeMillis() / 1000
            Analytics.logEvent("V1_App_Enter_Foreground")

            // If requireApi throws, runCatching yields null and DRM validation and backlog
            // telemetry are skipped.
            if (runCatching { ServiceLocator.requireApi() }.getOrNull() != null) {
                val now = System.currentTimeMillis()
                val service = DownloadService.instance
                val downloadBacklog = if (service == null) {
                    Pair(0, 0L)
                } else {
                    // Counts queued and active downloads that are not done; the age comes from the
                    // oldest start time and is clamped at zero, e.g. now 10000 ms and oldest 4500
                    // ms gives 5 seconds.
                    val pending = (service.pendingQueue + service.activeTasks.values).filter { !it.isDone }
                    val oldest = pending.minOfOrNull { it.startTime }
                    val ageSec = if (oldest == null) 0L else ((now - oldest) / 1000).coerceAtLeast(0L)
                    Pair(pending.size, ageSec)
                }

                val trigger = ValidationTrigger.FOREGROUND
                // Validation is launched without waiting; the backlog report below does not depend
                // on its result.
                DrmRenewScheduler.scope.launch(AppDispatchers.background) {
                    DrmRenewScheduler.validate(trigger)
                }
                val queue = DrmRenewScheduler.renewalQueue
                var renewalAgeSec = 0L
                // running is read under the queue's lock. A negative age is ignored, which
                // leaves renewalAgeSec at 0.
                val pendingRenewals = synchronized(queue) {
                    val timestamps = queue.running.values
                    val oldest = timestamps.minOrNull()
                    if (oldest != null) {
                        val age = (queue.clock() - oldest) / 1000
                        if (age >= 0L) {
                            renewalAgeSec = age
                        }
                    }
                    timestamps.size
                }
                // oldestPendingAgeSec is the larger of the two ages, e.g. downloads at 5 seconds
                // and renewals at 12 report 12.
                val telemetry = ServiceLocator.api().telemetry
                telemetry.track(
                    "drm_task_backlog",
                    mapOf(
                        "pendingDownloads" to downloadBacklog.first,
                        "pendingRenewals" to pendingRenewals,
                        "oldestPendingAgeSec" to maxOf(downloadBacklog.second, renewalAgeSec)
                    )
                )
            }

            if (!isFirstLaunch) {
                MigrationHolder.sessionCache?.apply {
                    isForeground = true
                    scheduler.trigger(MigrationTrigger.FOREGROUND)
                }
                CftManager.requestCheck(NetworkEvent.FOREGROUND)
                ProbeLauncher.launchProbe(lifecycleScope, ProbeTrigger.ENTER_FOREGROUND)
                AutoSyncTrigger.startAutoSync(lifecycleScope, SyncTrigger.ENTER_FOREGROUND)
            }
            isFirstLaunch = false
        }

        // The locale is refreshed on every start, not only on a foreground entry.
        val locale = AppUtil.getAppLocale()
        AppUtil.currentLocale = locale
        AppUtil.updateAppLocale(this, locale)
        super.onStart()
    }

    override fun onStop() {
        if (AppStartupState.isRestricted()) {
            super.onStop()
            return
        }
        // Only acts when AppUtil says the whole app has left the foreground, not just this screen.
        if (!AppUtil.isAppInForeground()) {
            foregroundStarted = false
            CftManager.setAppForeground(false)
            val downloadManager = APP.instance!!.downloadManager
            if (downloadManager != null) {
                downloadManager.foreground = false
                downloadManager.taskManager?.let { it.commandChannel.trySend(ForegroundChanged) }
            }
            MigrationHolder.sessionCache?.apply {
                isForeground = false
                // Migration jobs are cancelled here; onStart triggers them again on the next
                // foreground entry after the first launch.
                scheduler.cancelJobs()
            }

            // Logs the seconds since startTimeSec, which onStart set on the last foreground entry.
            Analytics.logEvent(
                "V1_App_Use_Duration",
                "Duration",
                (System.currentTimeMillis() / 1000 - startTimeSec).toString()
            )
        }
        super.onStop()
    }

    /**
     * 触摸时收起软键盘
     */
    final override fun onTouchEvent(event: MotionEvent): Boolean {
        // A touch that reaches the activity while a view has focus hides the keyboard and returns
        // that result instead of calling super.
        if (currentFocus != null) {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            return inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
        return super.onTouchEvent(event)
    }

    /*
     * 获取状态栏颜色
     */
    open fun getStatusBarColor(): Int {
        // Used by applyStatusBar; white for the light theme, the dark colour otherwise.
        return if (TtsConfig.isLightTheme()) getColor(R.color.white) else getColor(R.color.color_dark_1E1E1E)
    }

    /**
     * 是否阅读页（阅读页不走 BaseActivity 的默认状态栏逻辑）
     */
    open val isReaderScreen: Boolean get() = this is ReadiumReaderActivity

    /**
     * 阅读页不使用 BaseActivity 的默认主题
     */
    open val usesReaderTheme: Boolean get() = this is ReadiumReaderActivity

    open val isTtsHost: Boolean get() = false

    /** 决定覆盖层挂载位置及 TTS 桥接行为 */
    open val isReaderHost: Boolean get() = false

    open val isLightTheme: Boolean get() = TtsConfig.isLightTheme()

    /** Whether the TTS overlay keeps the window's stable viewport (the reader) rather than content insets. */
    open fun usesStableViewport(): Boolean = false

    /** The status bar's height for this screen. */
    open val statusBarInset: Int get() = SystemBarInsets.getStatusBarHeight(this)

    /** The navigation bar's height for this screen. */
    open val navigationBarInset: Int get() = SystemBarInsets.getNavigationBarHeight(this)

    /** Whether a reader toolbar is showing, which the TTS capsule keeps clear of. */
    open fun isReaderToolbarVisible(): Boolean = false

    /** The page the TTS capsule is placed on, so it keeps a place per page. */
    open fun capsulePageKey(): String = pageTag ?: javaClass.name

    /** How many pixels at the bottom the reader covers with its own bars; the capsule sits above them. */
    open fun readerBottomOcclusion(): Int = 0

    /**
     * Every start, including the redirect and the theme restart, gets the slide-in transition.
     */
    final override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        animateIn()
    }

    final override fun startActivityForResult(intent: Intent, requestCode: Int) {
        super.startActivityForResult(intent, requestCode)
        animateIn()
    }

    /**
     * 初始化滑动返回框架（DispatchHolder2 + SwipeBackLayout）
     */
    fun initSwipeBack(savedInstanceState: Bundle?) {
        // This is where super.onCreate runs, so onCreate must call this method first and only
        // once.
        super.onCreate(savedInstanceState)
        val helper = DispatchHolder2<BaseActivity>(this)
        swipeHelper = helper
        // Clears both the window and decor backgrounds before the swipe layout is set up.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.decorView.setBackgroundDrawable(null)

        // Inflated with no parent; bindSwipeBack attaches it to the activity after onCreate.
        val swipeView =
            LayoutInflater.from(this).inflate(R.layout.swipeback_layout, null) as SwipeBackLayout
        helper.second = swipeView

        // 设置侧滑的监听
        val swipeBackListener = SwipeBackListener(helper)
        // Creates the listener list when it is null so the add below always succeeds.
        if (swipeView.listeners == null) {
            swipeView.listeners = ArrayList()
        }
        swipeView.listeners!!.add(swipeBackListener)
    }

    fun bindSwipeBack(savedInstanceState: Bundle?) {
        // Does nothing beyond super when initSwipeBack has not set swipeHelper.
        super.onPostCreate(savedInstanceState)
        swipeHelper?.let { it.second.attachToActivity(it.first) }
    }

    /**
     * 获取 contentView 的 layout ID
     */
    open fun getRootLayoutId(): Int = 0

    /* 查找 overlay 的父容器 */
    open fun findOverlayParent(): ViewGroup? {
        // Reader hosts prefer the content frame and other hosts the decor view, each falling back
        // in turn; null if none exists.
        val decor = window?.decorView as? ViewGroup           // PhoneWindow$DecorView
        val swipe = findViewById<ViewGroup>(R.id.swipe)     // SwipeBackLayout
        val content = findViewById<ViewGroup>(android.R.id.content) // FrameLayout

        return when {
            isReaderHost -> content ?: decor ?: swipe
            else   -> decor ?: content ?: swipe
        }
    }
}
