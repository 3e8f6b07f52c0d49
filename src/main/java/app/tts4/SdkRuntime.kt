package app.tts4

import android.content.Context
import app.core3.BookStoreHelper
import app.cysatia.LogMode
import app.epub.FlagHelper
import app.holder.ReaderStoreBridge
import app.image.SdkConfig
import app.image.SessionCoordinator
import app.network2.ServerResolver
import app.sso.SsoProvider
import app.sync3.ShelfRepository
import app.sync3.ShelfSyncClient
import app.sync3.SyncLauncher
import com.pelnetec.talnenia.base.APP
import com.pelnetec.talnenia.network.TalneNiaApi
import com.pelnetec.talnenia.ui.reader.readium.PublicationProfileStore
import io.ktor.client.engine.okhttp.OkHttp
import speech.SpeechTtsClient

/** The SDK runtime of the process: the services the app reaches through [SdkInitializer]. */
class SdkRuntime(val context: Context) {

    /** The user's app settings (theme). */
    val settings = SdkSettings(context)

    /** The signed-in account: `account.session.isLoggedIn()`. */
    val account = AccountModule(context) { config }

    /** The SDK's own configuration values (CFT counters and the like). */
    val configModule = ConfigModule(context)

    /** The error log: faults that the app caught and goes on from. */
    val logger: SdkLogger = SdkLogger { config }

    /**
     * The SDK's configuration: the device and app (the application's BookStoreHelper), the
     * environment of the build, the SDK settings ("sdk_settings"), the token vault ("sdk_account"),
     * the SSO client and the proxy provider of the HTTP clients (FlagHelper kind 7).
     */
    val config = SdkConfig(
        appInfo = BookStoreHelper(context.applicationContext as APP),
        environment = TtsConfig.ENVIRONMENT,
        preferences = PublicationProfileStore(context.getSharedPreferences("sdk_settings", Context.MODE_PRIVATE)),
        tokenStore = ReaderStoreBridge(context.applicationContext, null),
        httpClient = FlagHelper(kind = 7),
        vault = AccountTokenStore(context),
        onReady = {},
        onError = { t: Throwable -> logger.logException("sdk", t) },
        onLogout = { _: Any? -> },
        networkInfo = SsoProvider(context.applicationContext as APP),
        pathProvider = object : ServerResolver {},
    )

    /**
     * The SDK's service graph (session, the user's repository, the sync client), built from the
     * SDK configuration when the SDK starts. Both HTTP client kinds (API and downloads) run on
     * OkHttp.
     */
    val core: SessionCoordinator = SessionCoordinator(config, LogMode.Auto, OkHttp, OkHttp)

    init {
        // The download requests take their access token from the session (WsHeaderInjector).
        config.apiClient = SyncLauncher(0, core.tokenProvider)
    }

    /** The partner apps that the login screens hand SSO off to (their packages). */
    val ssoProviders = app.sso.SsoProviderPackages()

    /** The app configuration: the backend's system parameters, and the sign-in feature flags. */
    val appConfig = RemoteAppConfig { api }

    /** The SSO web login page. */
    val uiUtils = SsoLoginPages()

    /** The wall clock (milliseconds) that login attempts take their ids from. */
    val clock = CurrentTimeSource

    /** The backend's REST API on the session's HTTP client, which adds the access token. */
    internal val api: TalneNiaApi by lazy { TalneNiaApi(config, core.sessionFlow) }

    /** The app-upgrade calls (latest version, APK address). */
    val upgradeApi: UpgradeApi by lazy { UpgradeApi(api) }

    /** The user-feedback calls (tags, sending). */
    val feedbackApi: FeedbackApi by lazy { FeedbackApi(api, com.pelnetec.talnenia.network.TalneNiaAllExceptionsApi(config, core.sessionFlow)) }

    /** The Stripe payment calls (ephemeral key, payment intent). */
    val paymentApi: PaymentApi by lazy { PaymentApi(api) }

    /** Uploads single log lines to the backend's log report. */
    val logService: LogService by lazy { LogService(api) }

    /** The CFT parameters reload (CftManager.startCft, DRM load). */
    val appServiceHolder: app.util9.CftConfigService by lazy { app.util9.CftConfigService(config, core.sessionFlow) }

    /** The store's product records (RetryCoroutine variant 8, the note summaries' fallback). */
    val productRepository: ProductRepository by lazy { ProductRepository(api) }

    /**
     * The user's favourite books after the first [offset] already shown: the server list
     * (lastUpdateTime 0 asks for all of them, removed ones too, with status 0) without those, so a
     * further page is empty.
     */
    suspend fun getFavoriteBooks(offset: Long): MutableList<Any?> =
        api.getFavoriteBookList(0).orEmpty().filter { it.status == 1 }.drop(offset.toInt()).toMutableList()

    /** Removes each of [books] from the user's favourites, one request per book. */
    suspend fun removeFavoriteBooks(books: List<com.pelnetec.talnenia.entity.store.FavoriteBookEntity>) {
        books.forEach { book -> book.productId?.let { api.removeFavoriteBook(it) } }
    }

    /**
     * The store's data: the categories and book counts in the app database ("app_data.db") and the
     * store's product lists and search on the backend (BookStoreHelper kind 13).
     */
    val storeRepository: BookStoreHelper get() = core.syncManager

    /** The store's data, as [storeRepository]. */
    val bookStoreHelper: BookStoreHelper get() = core.syncManager

    /** The app database ("app_data.db"): the store's widgets and categories, the search history. */
    val storeDatabase: app.adapters.QueryDatabase get() = core.dbCache.dbFactory.first

    /** The store's categories in the app database, as the category screens list them. */
    val categoryStore: SdkCategoryStore by lazy { SdkCategoryStore(core.syncManager) }

    /** The signed-in user's purchases and shelf states. */
    val library: SdkLibrary by lazy { SdkLibrary(core.dbCache) }

    /** The user's shelf on the server and in the local shelf. */
    val shelf: SdkShelf by lazy { SdkShelf(config, core.sessionFlow, core.dbCache, core.offlineStore) }

    /** The signed-in user's data: notifications, licences, orders, redeem codes. */
    val userRepository: ShelfRepository get() = core.userInfoRepo

    /** The data syncs with the server: app data, user data, shelf, read progress, notes. */
    val syncClient: ShelfSyncClient get() = core.offlineStore

    /**
     * The cloud speech client (TTS synthesis and voices) on the SDK's API host, with the session's
     * access token and its renewal; its voice lists are kept in the SDK settings.
     */
    val speechClient: SpeechTtsClient by lazy {
        SpeechTtsClient(
            apiHost = { config.apiHost },
            accessToken = { core.tokenProvider.getAccessToken() },
            refreshToken = { core.tokenProvider.refreshSession(true) },
            isLoggedIn = account.session::isLoggedIn,
            currentUserId = account.session::currentUserId,
            preferences = PublicationProfileStore(context.getSharedPreferences("sdk_settings", Context.MODE_PRIVATE)),
        )
    }
}
