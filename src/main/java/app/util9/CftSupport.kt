package app.util9

import app.prefs.defaultPreferences
import app.sdk.AppPrefs
import com.pelnetec.talnenia.base.APP
import p67.fox.Client

/** The steps of starting the CFT proxy and of switching it to a speed-up server. */
object CftSupport {
    /** Longest parameter value that analytics takes. */
    private const val MAX_VALUE_LENGTH = 100

    private const val BUILT_IN_VERIFIER = "CiBHyrHiJlwq/GGm4Wn5nUZ6vXs1mXjvbQ7y02CZzDA9VRIgcHnu/a7seQHGbs+9LQUFufpUAWl6OQhcyHk7dDx1ToE="

    /**
     * Applies a speed-up server: [verify] checks that it serves the speed-up service; a verified
     * server is saved ([save]) and the proxy restarted with it ([restart]), otherwise
     * [onRejected] runs. [describe] gives the server's form for the log.
     */
    @JvmStatic
    fun loadConfig(
        save: () -> Unit,
        restart: () -> Unit,
        verify: () -> Boolean,
        describe: () -> String,
        onRejected: () -> Unit,
    ) {
        if (!verify()) {
            CftManager.log("Speed-up server rejected: ${describe()}", true)
            onRejected()
            return
        }
        CftManager.log("Speed-up server verified: ${describe()}", false)
        save()
        restart()
    }

    @JvmStatic
    fun saveServer(app: APP, server: String) {
        val prefs = defaultPreferences()
        prefs.editor.putString("SpeedUpServer", server)
        prefs.save()
    }

    /** Restarts the proxy, which then reads the saved server. */
    @JvmStatic
    fun restartProxy(app: APP, server: String) {
        if (CftManager.started) {
            CftManager.stopProxyServer()
        }
        CftManager.started = CftManager.startProxyServer(app)
    }

    /** Whether [server] serves the speed-up service, checked against the cached verifier. */
    @JvmStatic
    fun verifyServer(server: String): Boolean {
        if (server.isBlank()) return false
        val settings = AppPrefs.sdk.config.userSettings
        return Client.d(settings.cftConfigOrDefault().ifEmpty { CftManager.BUILT_IN_CONFIG }, verifier(), server)
    }

    /**
     * The verifier as InternetSpeedUpActivity and the proxy start take it: the cached one of a
     * version-4 config when it is not empty, else the built-in one.
     */
    private fun verifier(): String {
        val cached = AppPrefs.sdk.config.userSettings.readCachedCftConfig()
        return if (cached != null && cached.version == 4 && cached.opaqueVerifier.isNotEmpty()) {
            cached.opaqueVerifier
        } else {
            BUILT_IN_VERIFIER
        }
    }

    /**
     * Starts the proxy with the cached config, or the built-in one when none is cached, and the
     * saved speed-up server if there is one. Returns the config used; throws when the proxy
     * cannot start.
     */
    @JvmStatic
    fun startProxy(app: APP, server: String): String {
        val settings = AppPrefs.sdk.config.userSettings
        val config = settings.cftConfigOrDefault().ifEmpty { CftManager.BUILT_IN_CONFIG }
        Client.f(config, verifier(), server.ifBlank { null })
        return config
    }

    /** A value as analytics takes it: at most [MAX_VALUE_LENGTH] characters. */
    @JvmStatic
    fun sanitize(value: String): String = value.take(MAX_VALUE_LENGTH)
}
