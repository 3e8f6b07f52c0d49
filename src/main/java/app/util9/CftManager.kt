/*
 * Decides whether the app reaches its servers directly or through the CFT proxy, and keeps the SDK
 * HTTP clients, the WebView proxy override, stored flags and listeners in line with that choice.
 * Triggers enter through requestCheck and go to networkAndConfigTrigger, whose probe is
 * requestDirectConnectCheck and whose result goes to applyDirectConnectResult. That method either
 * stops the proxy and reports DIRECT, or starts it through startProxyServer. Both controllers are
 * built in init on one IO coroutine scope and one Mutex. setCftStarted mirrors the proxy state
 * into stored settings, cftStartedRegistry and sessionTrigger, and reportStatus sends
 * ConnectionState changes to listeners.
 */
package app.util9

import analytics.Analytics as AnalyticsReporter
import com.pelnetec.talnenia.constants.AppEnvironment
import app.crypto.MD5
import app.holder.ReaderSupport
import app.logging.EventLogger
import app.util.AppUtils
import app.prefs.defaultPreferences
import app.sdk.AppPrefs
import app.tts4.ErrorReporter2.errorCollector as CoroutineErrorHandler
import app.tts4.TtsConfig
import com.pelnetec.talnenia.constants.CftReloadStatus
import app.tts4.SdkInitializer
import okhttp3.OkHttpClient
import androidx.webkit.ProxyConfig
import com.pelnetec.talnenia.base.APP
import com.pelnetec.talnenia.ui.reader.readium.PublicationProfileStore
import com.pelnetec.talnenia.tools.download.DownloadCallbacks
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import p67.fox.Client

object CftManager {
    /** The built-in CFT config, used while no config has been fetched. */
    const val BUILT_IN_CONFIG = "ciWPA8t5c1ByKIrFarm/6HIxuawutyGvfGDWWq+5/bJM6//rMzJ9xzcs2KfKLuXNtSjVjHajZzKSz3w9n2JZCmDggwBF2Bel3WzlJzfhecSJUT1ru+Z41S83A+BBE9BsddDgi/qxFcxg3LXNYrW3jXVALLIoCgede0J5OnFhxkTagZwICmDW8hX0uztm4SNDOxADn8w3sSr9bVpupxWrJLdO/QaEqLaBmvpHTV4DRausAyZ/iDq28mwUY6A2G7t+9dwPoCyzLoLDdeyUDqUWrRFTdIKZRLak+82z/7BWaf09pOjOl3+ZP7Y6LWJRKzeSxXNR83/w/UcLEQu0iuch1Z38dHGaqE5Thz9Cz08NQbqMmf+P00Yump/z1y1NyTZHlViRdY7UFKuen8e6uZSGXTTxV/c+1n1XV2RPkbWnd/TxgtlAO6/bD4ZXd4fUKSrDPdXCJUs3BQjLzNh0id/XXk9No/99FoC4q1ZUOddXEcF9Y22qzE4e/zvfF+fZbmJ+FjNRQW7pdhvzd3marBhg7PQ6z8ehYe/WircZcwoElmiXeWJCf0LUJVLPiWLwNfDvX3AF7wQ9eeAmY5A19I8MTJOvzl80ee1heDpsiC6XjdHN1nnF9FdoacHyBN/wsaPtT8tgb5Nc33r2fD3yuXYh6yHBKCB2VB8R5W9Z8QCCdMtwWcztA/EdATs4fqNnT/GdZvJf9KVA2F3hZoKNm2rvREyq9RKbxcLwKJrlMPf0OM0S6uLO4Z2kzvmOYJZqXKdVwp2t+/wLjrSTXZbHhRMJQ+krkS4PvikCdf5vGkANL+LfA9GA6/2OuAyVTVi5fILSGtShT5lhO1mG3gBA7MmVE3ZqoM6AZm40iouVJV7t5YpYa4mvtSOxCRqBhL2g9CrZm0ygsLCb4BWaS70b9r0doQIz+GERShlBR+kwZz7iZx8deXvvGMgWfVxs3y8A210NlPlg7FX2UO8LYQO+HRgUMG5WO5c/BGPYDeDXfE89JXdMWkbU1DKKBqbSXV7nAdWxiZs4djbslmKO4xmf8ngu2gwb7dC3nCl3NpEa61UAtFzwbzcw8OOOMb8bKmRDR2Yg0up35ujj6WlXa/ehmBJzGQ54Qve9ppTfJN2+hZU2O3pgR1w9ERdHrkHCDla8QDXYK2F0R7Nu3vkzh977we1JECI69TLNaG//MTc1d8W8ElAqYTQkJ5TIntiwIbhr4lPnj0bU23lpm5jnZ3kDBCjVViI0ds5BIzQdo6Vhfn2mp6ZQ9AFOlME9xWGWa1DkIfzgKRM3oWwqrtybtGRIM2RrQ4O5T2syxC5PeU0w7m3W89PxitFSYTXb/oKLsZKhuvw9fOoTHn4pZMJOdUbhCGcaalOIM3TcleDZCO+e2ux0v6lqbJuoroTKhBpZgbKMI5P+3+U8i3EWyHnmx+c3lbJBTMA9eEZuVnNrl4kq38RUR0VtdBeqL+1ZtD7fmuXkmzqnReMClXFTCF7fVvY5QcP7qNKah25YRxI6pGQCcS24CRJrcAYrzifE5jVCte4odwfvy372rP55JmrxKWi05KV/PGC+yHxoM25/mJ532lRLdCLZJsGKrdm3UaaAIoAWT1ml4vEnSEC/xJ+ReIw8zNRGkPw+Vp2XoN9n5Prc/PVsWuRnwW4wPfDUxnIVLeFMhl10XgvyOlhCciGXgXjC9zmH1xBfYeOSC5LO9bXtFkpDcVKOS1oLFwFI/NIhaBPweUp1K3LMnPsQD1uBQOi62xRAIEP9Pv3BbhRSs8fECJkgWmKX0Tt4hYG2utZ4rQcQXZEDqQv9Rj6c4ffmkJnb6Aogsa1hCvmQyDkgzoiyYhbuZbTwfrXSgIyLJ/4tjkNkt/SxCVqMJYQQYUVQfz7mqs8c51CAnjkSuLRWRr4mLnftI6F8wQKV2eqflJHFdiRwNRRaWTPBFgSXpTmTGFLTxYngSSkIKAb5EqOzTwwP/Xr1TzbuHQZf+ixaJTkplLboYbh8mbAmWtZTnI8bUmU221qLGXqma6FULYDGclo1LoHDdyRAV+zgAx9UspMRufLBgBZ0ViODhn4J1Ad1Ds/+SN5lIsEucBz4C/EO4e7jr3eqTBpM+IttrEzoL4Jgc6wuW1Qc0Sv5CkzaNVqNCx8i2eA6geNrjuWVFM5WC9qoNnOvL27+W+J6VXnam6x58D0VCcU0T31ZXKd22fYD2gfZiA9ecLGfMdjMPD+VwNcFY7eiI0FXyqx0amraMzN8JkfKpQv3IGU5Afvo/rMbngxVa0A3wztPBdtupD1Y5i8gBV40nHqdGy0="

    /**
     * Assigned from startProxyServer's result in applyDirectConnectResult and cleared by
     * stopProxyServer; applyDirectConnectResult reads it so a running proxy is not started twice
     * and a stopped one is not stopped again.
     */
    @JvmField var started: Boolean = false

    /** Refreshes the open speed-up screen's server list (on its UI thread); null while it is closed. */
    @JvmField var service: Runnable? = null

    /**
     * Gate for requestCheck: while false, every trigger is dropped before it reaches
     * networkAndConfigTrigger. Volatile, so a write on one thread is seen by requestCheck on
     * another.
     */
    @Volatile @JvmField var checkServer: Boolean = false

    /**
     * Built on the first direct-connect probe, with its own OkHttpClient; a default lazy is
     * synchronized, so concurrent probes share one checker.
     */
    @JvmField internal val LazyChecker: Lazy<ImageServerChecker> = lazy { ImageServerChecker(OkHttpClient()) }

    /**
     * Runs the direct-connect probe and passes its result on; setAppForeground reads its
     * currentTrigger and job while holding its monitor.
     */
    @JvmField val networkAndConfigTrigger: DownloadCallbacks

    /**
     * Holds the foreground and cftActive flags; writers change them and call refresh inside its
     * monitor, and its callback asks for a MONITOR check.
     */
    @JvmField val sessionTrigger: SessionController

    init {
        // SupervisorJob keeps one failed coroutine from cancelling the scope for later checks, and
        // uncaught errors go to CoroutineErrorHandler.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO + CoroutineErrorHandler)
        // The same Mutex goes to both controllers, so any locking they do with it is shared
        // between them.
        val mutex = Mutex()
        networkAndConfigTrigger = DownloadCallbacks(
            scope,
            mutex,
            { requestDirectConnectCheck() },
            { app, directAvailable -> applyDirectConnectResult(app, directAvailable) }
        )
        sessionTrigger = SessionController(scope, mutex) { requestCheck(NetworkEvent.MONITOR) }
    }

    /**
     * Holds an active flag and listeners; setCftStarted flips the flag and calls the listeners
     * only when the state actually changes.
     */
    @JvmField val cftStartedRegistry = ListenerRegistry()

    /**
     * A CopyOnWriteArraySet lets reportStatus iterate while listeners are added or removed on
     * other threads; adding the same lambda instance twice keeps one entry.
     */
    @JvmField val listeners = CopyOnWriteArraySet<(ConnectionState) -> Unit>()

    /**
     * Last published state, starting as DIRECT; reportStatus compares against it so repeated
     * values are not sent again.
     */
    @Volatile @JvmField var status: ConnectionState = ConnectionState.DIRECT

    @JvmStatic
    suspend fun requestDirectConnectCheck(): Boolean {
        val url = "${AppPrefs.sdk.config.apiHost}/testapi?r=${System.currentTimeMillis()}"
        val checker = LazyChecker.value
        val token = AppPrefs.sdk.config.environment.imageServerEndpoint
        val success = checker.checkImageServer(url, token) { }
        if (success) {
            return true
        }
        val prefs = defaultPreferences()
        prefs.editor.putBoolean("lastDirectConnectionSuccess", false)
        prefs.save()
        return false
    }

    @JvmStatic
    fun observeStatus(listener: (Boolean) -> Unit) {
        val controller = sessionTrigger
        controller.scope.launch { controller.observe(listener) }
    }

    @JvmStatic
    fun setAppForeground(foreground: Boolean) {
        synchronized(sessionTrigger) {
            sessionTrigger.foreground = foreground
            sessionTrigger.refresh()
        }
        if (!foreground) {
            synchronized(networkAndConfigTrigger) {
                // Read inside the monitor so the trigger and the job being cancelled belong to the
                // same check.
                val trigger = networkAndConfigTrigger.currentTrigger
                if (trigger != null) {
                    // Only checks started by these triggers are cancelled when the app leaves the foreground
                    when (trigger) {
                        NetworkEvent.FOREGROUND, NetworkEvent.AUTH_ENTRY, NetworkEvent.MONITOR ->
                            networkAndConfigTrigger.job?.cancel()
                        NetworkEvent.NETWORK_CHANGED, NetworkEvent.NETWORK_SETTLE -> {}
                    }
                }
            }
        }
    }

    @JvmStatic
    fun log(message: String, isError: Boolean) {
        if (TtsConfig.ENVIRONMENT != AppEnvironment.PROD) {
            val packageName = APP.instance!!.packageName
            if (packageName == "com.example.reader") {
                if (AppPrefs.sdk.config.userSettings.isCftLogEnabled()) {
                    val text = "Cft " + (if (isError) "ERROR " else "") + ": " + message
                    println(text)
                    return
                }
            } else if (packageName == "com.example.test.reader") {
                if (isError) {
                    EventLogger.error(message, "Cft")
                    return
                }
                EventLogger.info(message, "Cft")
            }
        }
    }

    @JvmStatic
    fun requestCheck(trigger: NetworkEvent) {
        if (!checkServer) {
            return
        }
        log("请求检查是否可以直连，来源：" + trigger.id, false)
        networkAndConfigTrigger.request(trigger)
    }

    /**
     * Starts CFT with the cached (or built-in) parameters, then reloads the parameters and, when
     * they were updated, restarts CFT with the new ones. [reason] names the caller in the log.
     */
    @JvmStatic
    suspend fun startCft(app: APP, reason: String) {
        // The same task runs again below with 1 in place of 0, and only when the reload reports
        // isUpdated.
        CftConnectTask(reason, app, 0).invoke()
        log("$reason。不能（或因为上次不能）直连。重新加载 CFT 参数", false)
        val reloaded: CftReloadStatus = SdkInitializer.requireSdk().appServiceHolder.reloadCftConfig()
        log("$reason。不能（或因为上次不能）直连。重新加载 CFT 参数的结果是：${reloaded}", false)
        // When the reload did not update the parameters, the first start stands and nothing else
        // happens.
        if (reloaded.isUpdated) {
            CftConnectTask(reason, app, 1).invoke()
        }
    }

    @JvmStatic
    fun fingerprint(label: String, value: String): String {
        val length = value.length
        val hash = if (value.length == 0) "empty" else value.hashCode().toString(16)
        return label + "Len=" + length + " " + label + "Fingerprint=" + hash
    }

    @JvmStatic
    fun setCftStarted(isStarted: Boolean) {
        (AppPrefs.sdk.config.userSettings.first as PublicationProfileStore).setBoolean("cft_started", isStarted)
        val registry = cftStartedRegistry
        synchronized(registry) {
            if (registry.active != isStarted) {
                registry.active = isStarted
                for (listener in registry.listeners) {
                    listener()
                }
            }
        }
        synchronized(sessionTrigger) {
            sessionTrigger.cftActive = isStarted
            sessionTrigger.refresh()
        }
    }

    @JvmStatic
    fun reportStatus(value: ConnectionState) {
        if (status != value) {
            status = value
            for (listener in listeners) {
                listener(value)
            }
        }
    }

    @JvmStatic
    suspend fun applySpeedUpServer(app: APP, server: String) {
        CftSupport.loadConfig(
            { CftSupport.saveServer(app, server) },
            { CftSupport.restartProxy(app, server) },
            { CftSupport.verifyServer(server) },
            { fingerprint("SpeedUpServer", server) },
            { },
        )
    }

    @JvmStatic
    fun stopProxyServer() {
        // Turn the proxy off first so that the SDK clients below are rebuilt without it
        Client.disableOnly()
        // Read back after disabling; sdkInitTime is stamped only when the stored useProxy value
        // actually flips.
        val usingProxy = Client.isEnabled()
        val now = System.currentTimeMillis()
        val prev = AppPrefs.useProxy
        AppPrefs.useProxy = usingProxy
        if (prev != usingProxy) AppPrefs.sdkInitTime = now
        // Client rebuilding is skipped when no SDK instance exists yet; the state updates after
        // this block run either way.
        if (AppPrefs.sdkInstance != null) {
            val sdk = AppPrefs.sdk
            EventLogger.log(6, "(CFT) [SDK] ========== notifySDKOnCftStatusChanged START ==========", "CftManager")
            val httpHolder = sdk.requestApi
            val lock = sdk.clientLock
            // clientLock is held across the swap and the closes, so other holders of the lock
            // never see a mix of old and new clients; finally releases it even if a close throws.
            lock.lock()
            try {
                // Rebuild the SDK HTTP clients, hand them to their users, then close the old ones
                val oldApiClient = sdk.sessionFlow
                val oldSharedClient = httpHolder.client
                val oldDownloadClient = sdk.userFlow
                val oldPlainClient = sdk.anonymousFlow
                sdk.sessionFlow = sdk.createStateFlow(sdk.tokenProvider)
                sdk.userFlow = ReaderSupport(27, sdk.config, sdk.sessionEnv).buildSettingsFlow(null, sdk.selectedProfile.enableNetworkSummary)
                sdk.anonymousFlow = sdk.createStateFlow(null)
                val sharedClient = sdk.createStateFlow(null)
                sdk.sessionStatus.c = sdk.sessionFlow
                httpHolder.client = sharedClient
                sdk.sessionKeeper.second = sdk.sessionFlow
                sdk.stateHolder.flow = sdk.userFlow
                oldApiClient.close()
                oldSharedClient.close()
                oldDownloadClient.close()
                oldPlainClient.close()
            } finally {
                lock.unlock()
            }
            EventLogger.log(6, "(CFT) [SDK] ========== notifySDKOnCftStatusChanged END ==========", "CftManager")
        }
        // Cleared before the listeners and WebView are told, so any code they trigger already sees
        // the proxy as stopped.
        started = false
        setCftStarted(false)
        WebViewProxyHelper.update("取消") { controller -> controller.clearProxyOverride(Runnable::run) {} }
        log("Stop proxy server", false)
    }

    /**
     * When direct access works, it stops a running proxy, reports DIRECT, refreshes any open
     * speed-up screen and stores lastDirectConnectionSuccess=true. Otherwise it leaves a running
     * proxy alone, or starts one and stores the outcome in started.
     */
    fun applyDirectConnectResult(app: APP, directAvailable: Boolean) {
        if (directAvailable) {
            if (started) {
                stopProxyServer()
            }
            reportStatus(ConnectionState.DIRECT)
            service?.run()
            val prefs = defaultPreferences()
            prefs.editor.putBoolean("lastDirectConnectionSuccess", true)
            prefs.save()
            return
        }
        if (started) {
            log("不能直连。CFT 已经启动。不做后续操作", false)
            return
        }
        log("不能直连。CFT 没有启动，启动 CFT", false)
        started = startProxyServer(app)
    }

    /**
     * Publishes CONNECTING, then starts the proxy. If the start throws, it publishes FAILED and
     * the result is false. After a start, failures while publishing CONNECTED or pointing the
     * WebView at the proxy are only logged and do not change the result. Analytics and
     * setCftStarted run in every case.
     */
    fun startProxyServer(app: APP): Boolean {
        var qrMd5 = ""
        val savedServer = defaultPreferences().getString("SpeedUpServer", null) ?: ""
        var config = ""
        val publish: (ConnectionState) -> Unit = ::reportStatus
        // The lambda captures the config text for the analytics below; if the start throws, config
        // stays empty.
        val start: () -> Unit = { config = CftSupport.startProxy(app, savedServer) }
        val reportFailure: (String, Throwable) -> Unit = { step, error -> log("$step error=$error", true) }
        publish(ConnectionState.CONNECTING)
        val ok = run {
            try {
                start()
            } catch (e: Throwable) {
                e.printStackTrace()
                log("Failed to start proxy server, error : $e", true)
                publish(ConnectionState.FAILED)
                return@run false
            }
            runCatching {
                publish(ConnectionState.CONNECTED)
            }.onFailure { e ->
                reportFailure("通知 CFT 已连接", e)
            }
            runCatching {
                if (Client.isEnabled()) {
                    val proxyAddress = Client.getProxyHost() + ":" + Client.getProxyPort()
                    // The WebView is routed to the host:port pair only while the client reports
                    // the proxy enabled.
                    WebViewProxyHelper.update("设置") { controller ->
                        controller.setProxyOverride(ProxyConfig.Builder().addProxyRule(proxyAddress).build(), Runnable::run) {}
                    }
                }
            }.onFailure { e ->
                reportFailure("同步 WebView 代理", e)
            }
            true
        }
        val configText = config
        try {
            val configMd5 = MD5.md5String(configText)
            // With no saved server, the QR hash stays empty.
            if (!savedServer.isBlank()) {
                qrMd5 = MD5.md5String(savedServer)
            }
            // Whether the config in use is the built-in one
            val isHardcode = configText == BUILT_IN_CONFIG
            var netStatus = "Unknown"
            try {
                // Types 2 and 3 both count as WWAN; any other value, or an exception, leaves the
                // status as Unknown.
                when (AppUtils.getNetworkType()) {
                    0 -> netStatus = "NotReachable"
                    1 -> netStatus = "WiFi"
                    2, 3 -> netStatus = "WWAN"
                }
            } catch (e: Throwable) {
                // The network status stays "Unknown"
            }
            // Five key/value pairs, each hash and status passed through CftSupport.sanitize; a
            // failure here is logged and does not affect the returned result.
            AnalyticsReporter.logEvent(
                "V2_CFT_Connect",
                *arrayOf(
                    "IsSuccess", if (ok) "1" else "0",
                    "ConfigMd5", CftSupport.sanitize(configMd5),
                    "QRCodeMd5", CftSupport.sanitize(qrMd5),
                    "IsHardcode", if (isHardcode) "1" else "0",
                    "NetStatus", CftSupport.sanitize(netStatus)
                )
            )
        } catch (e: Throwable) {
            log("Report CFT connect analytics failed: $e", true)
        }
        setCftStarted(ok)
        return ok
    }
}
