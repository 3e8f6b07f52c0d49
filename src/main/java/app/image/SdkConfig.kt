package app.image

import android.content.Context
import android.content.pm.PackageManager
import io.ktor.http.encodeURLParameter
import com.pelnetec.talnenia.constants.AppEnvironment
import app.constants.Language
import app.constants.fromLanguageCode
import app.constants.Platform
import app.core3.BookStoreHelper
import app.epub.FlagHelper
import app.error.ApiException
import app.error.ApiException2
import com.pelnetec.talnenia.exception.ApiException as BackendException
import app.holder.ReaderStoreBridge
import app.cysatia.CysaTiaFilter
import app.logging.EventLogger
import app.login.DispatchingFunction
import app.network2.ServerResolver
import app.scope.ScopeComposite
import app.sso.SsoProvider
import app.store.ActionCoroutine
import app.sync3.SyncLauncher
import app.vault.TokenStore
import com.pelnetec.talnenia.ui.reader.readium.PublicationProfileStore
import java.util.Locale
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class SdkConfig(
    val appInfo: BookStoreHelper,
    val environment: AppEnvironment,
    val preferences: PublicationProfileStore,
    val tokenStore: ReaderStoreBridge,
    val httpClient: FlagHelper,
    vault: TokenStore,
    val onReady: () -> Unit,
    val onError: Function1<*, *>,
    val onLogout: Function1<*, *>,
    val networkInfo: SsoProvider,
    val pathProvider: ServerResolver,
) {
    lateinit var apiClient: SyncLauncher
    lateinit var authClient: SyncLauncher

    lateinit var sdkSession: ActionCoroutine

    lateinit var scope: DispatchingFunction

    /** The dispatcher that the SDK's sync and database work runs on. */
    val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    /**
     * Must stay above init, which reads it for the agent suffix; property initializers and init
     * blocks run in source order.
     */
    val userSettings = ScopeComposite(preferences, appInfo, vault, 27)
    var logSelection = CysaTiaFilter()
    var initialized = true
    var enabledTypes: Set<*> = emptySet<Any?>()
    @Volatile var cachedSuffix = ""
    val version = 1
    /** The message the SSO web page passes to prompt() when it hands the signed-in token (the prompt's value) to the app. */
    val ssoPromptMessage: String = "sso_login"
    val userAgent: String

    init {
        val encodedHolder = (appInfo.holder as String).encodeURLParameter(false)
        val tag = appInfo.tag as String
        val versionCode = appInfo.getVersionCode()
        val extra = appInfo.extra as String
        val clientSuffix = userSettings.deviceId()
        // Example: tag "t", version code 5, extra "e" and suffix "s" give "android/t/5/<encoded
        // holder>/e/s". Only holder is passed through PathEncoder.
        userAgent = "android/$tag/$versionCode/$encodedHolder/$extra/$clientSuffix"
    }

    val isIOS = (appInfo.store as Platform == Platform.IOS)

    /** This client as the network sees it; nothing learns the address yet, so it stays empty. */
    val clientInfo = ClientInfo()

    class ClientInfo {
        /** The client's public address, sent as X-Forwarded-For when not empty. */
        @Volatile
        var clientIp = ""
    }
    val hostName = "bookapp.example"

    /**
     * Read on every access, so a changed preference applies at once. An empty value falls back to
     * the environment's auth server.
     */
    val authServerHost: String
        get() {
            val customAuth =
                (userSettings.first as PublicationProfileStore).getString("auth_server_host", "")
            return customAuth.ifEmpty { environment.ssoEndpoint }
        }

    /**
     * Throws until the SDK runtime has given this config its API client (SdkRuntime's init); the
     * SDK's network calls and user data are used only after that.
     */
    fun ensureReady() {
        check(::apiClient.isInitialized) { "SDK is not initialized" }
    }

    /**
     * Reports a failed API call to [onError]; a rejected token (401) or a lost login also goes to
     * [onLogout], which ends the session.
     */
    @Suppress("UNCHECKED_CAST")
    fun onApiError(e: Exception) {
        if (e is ApiException && e.code == 401 || e is BackendException && e.errno == 401 || e is ApiException2) {
            (onLogout as (Any?) -> Any?).invoke(e)
        }
        (onError as (Throwable) -> Any?).invoke(e)
    }

    fun requireLogin() {
        if (!isLoggedIn()) {
            EventLogger.warn("User un login", "SDKConfig")
            throw ApiException2.notLoginError
        }
    }

    /**
     * Same fallback as authServerHost: an empty preference yields the environment endpoint. Each
     * read is logged.
     */
    /** The request-signing key is not held by this code: signed requests fail at run time. */
    val secretKey: String
        get() = throw IllegalStateException("signing key not available")

    fun signRequest(signString: String): String =
        throw IllegalStateException("signing key not available: cannot sign request")

    /** The X-WS-Sign of an anonymous login; it needs the same missing key. */
    fun anonymousSign(): String =
        throw IllegalStateException("signing key not available: cannot sign anonymous login")

    val apiHost: String
        get() {
            val host =
                (userSettings.first as PublicationProfileStore).getString("api_host", "")
            val pattern = EventLogger.pattern
            EventLogger.log(2, "The api host is $host", "apiHost")
            return host.ifEmpty { environment.talneNiaEndpoint }
        }

    fun resolveImageUrl(url: String): String {
        if (url.isEmpty() || url.contains("://")) {
            return url
        }
        val path = if (url.startsWith("/")) url.trimStart('/') else url
        return "${environment.imageServerEndpoint}/$path"
    }

    val market: Language
        get() {
            val settings = userSettings.first as PublicationProfileStore
            var market = settings.getString("market", "")
            // The first read with no stored market saves Simplified Chinese, so later reads return
            // that same value.
            if (market.equals("")) {
                market = Language.SimplifiedChinese.value
                settings.setString("market", market)
            }
            return fromLanguageCode(market)
        }

    /**
     * Example: PROD, version code 120, no store metadata, tag "t", holder "h", extra "e" and
     * country "US" give "bookapp/120 (Debug) android/t (h/e; US)". Unlike userAgent, this string
     * is rebuilt on every call.
     */
    fun buildUserAgent(): String {
        val environmentName = getEnvironmentName()
        val versionCode = appInfo.getVersionCode()

        val version = "$environmentName/$versionCode"

        val context = appInfo.source as Context
        val packageManager = context.packageManager
        val applicationInfo =
            packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)

        val storeInfo = applicationInfo.metaData.getString("store_info_key") ?: ""
        val suffix = if (storeInfo.equals("")) {
            "Debug"
        } else storeInfo

        val component1 = version + if (!suffix.equals("")) " ($suffix)" else suffix
        val component2 = appInfo.tag as String
        val component3 = appInfo.holder as String
        val component4 = appInfo.extra as String
        val country: String = Locale.getDefault().country
        val result =
            "$component1 android/$component2 ($component3/$component4; $country)"

        val pattern = EventLogger.pattern
        EventLogger.log(2, "The User-Agent is $result", "SDKConfig")
        return result
    }

    /**
     * Any environment not listed maps to "bookapptest".
     */
    fun getEnvironmentName(): String {
        return when (environment) {
            AppEnvironment.PROD -> "bookapp"
            AppEnvironment.BETA -> "bookappbeta"
            AppEnvironment.INNER -> "bookappinner"
            else -> "bookapptest"
        }
    }

    fun isAuthCenterEnabled(): Boolean {
        return environment.getAuthCenterEnabled()
    }

    /**
     * A stored name of "Anonymous" counts as logged out. Only the refresh token's expiry is
     * checked, so an expired access token still counts as logged in.
     */
    fun isLoggedIn(): Boolean {
        val settings = userSettings
        val username = settings.displayName()
        // 检查用户名
        if (username.isEmpty() || username == "Anonymous") {
            return false
        }
        // 检查Token
        val token = settings.readToken()
        // 刷新Token未过期才算真正登录
        return token != null && !token.isRefreshTokenExpired()
    }

    /**
     * Same check as requireLogin, but this one throws tokenExpiredError instead of notLoginError.
     */
    fun requireLoginOrThrow() {
        if (!isLoggedIn()) {
            EventLogger.warn("User not login", "SDKConfig")
            throw ApiException2.tokenExpiredError
        }
    }

    /**
     * The second endpoint (the /v2 and /v3 calls). Read on every access, like apiHost; an empty
     * "bible_endpoint" setting falls back to the environment's endpoint.
     */
    fun getBibleEndpoint(): String {
        val custom = (userSettings.first as PublicationProfileStore).getString("bible_endpoint", "")
        return custom.ifEmpty { environment.wdBibleEndpoint }
    }

    fun getTalneNiaApiHost(): String {
        return apiHost
    }

    /** The base URL the API paths are appended to: the API host. */
    fun baseUrl(): String = apiHost
}
