/*
 * Builds the SDK's networking and data objects around one shared SdkConfig, in a fixed order. The
 * constructor first resolves the logging profile from the requested LogMode and the default
 * selection. It writes the result back into the config and the stored "show.cft.log" flag. Then it
 * creates the HTTP clients and the repositories that share dbCache, sessionStatus and
 * sessionKeeper. API clients come from apiEnv through createStateFlow, while userFlow is built on
 * sessionEnv.
 */
package app.image

import android.support.v4.media.session.r
import app.analytics.AppServiceHolder
import app.core2.TaggedHolder
import app.core3.BookStoreHelper
import app.dispatchers.AppDispatchers
import app.flow.FlowHolder
import app.holder.AccountService
import app.holder.AppStateHolder
import app.holder.DispatchHolder
import app.holder.ReaderSupport
import app.cysatia.CysaTiaConfiguration
import app.cysatia.CysaTiaFilter
import app.cysatia.CysaTiaSelection
import app.cysatia.LogMode
import app.cysatia.ModuleType
import app.network2.AuthRepository
import app.reader.DeferredAction
import app.speech.SpeechServiceHub
import app.state.CommonUtils
import app.storage.DatabaseProvider
import io.ktor.client.HttpClient
import app.sync3.EventHub
import app.sync3.RequestHeaderFactory
import app.sync3.SessionManager
import app.sync3.ShelfSyncClient
import app.sync3.ShelfRepository as UserRepository
import app.util5.AppUtils
import io.ktor.client.engine.HttpClientEngineFactory
import com.pelnetec.talnenia.ui.reader.readium.PublicationProfileStore
import account.store.UserDbCache
import java.util.NoSuchElementException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

class SessionCoordinator(val config: SdkConfig, initialLogProfile: LogMode, val apiEnv: HttpClientEngineFactory<*>, val sessionEnv: HttpClientEngineFactory<*>) {
    var logProfile = initialLogProfile
    var selectedProfile: CysaTiaConfiguration
    val dbCache: UserDbCache
    val requestApi: AuthRepository
    val tokenProvider: SessionManager
    var sessionFlow: HttpClient
    var anonymousFlow: HttpClient
    val sessionStatus: r
    val sessionKeeper: DispatchHolder
    val loginState: RequestHeaderFactory
    var userFlow: HttpClient
    val stateHolder: FlowHolder
    val tokenRefresher: AppServiceHolder
    val authRepository: AccountService
    val userInfoRepo: UserRepository
    val statusHolder: TaggedHolder
    val syncManager: BookStoreHelper
    val offlineStore: ShelfSyncClient
    val analytics: SpeechServiceHub
    val databaseWrapper: io.sentry.android.sqlite.SdkRepository
    val eventBus: EventHub
    val timer: TaggedHolder

    /** Held while the HTTP clients are rebuilt and swapped (CFT switches the proxy). */
    val clientLock = java.util.concurrent.locks.ReentrantLock()

    init {
        val logSelection = CysaTiaSelection.DEFAULT
        val environment = config.environment
        // Set first because requestApi's client, built a few lines below through createStateFlow,
        // reads selectedProfile.enableNetworkSummary; that client therefore uses the unresolved
        // profile's flag, and the field is replaced once the profile is resolved.
        this.selectedProfile = AppUtils.toLogConfig(initialLogProfile, environment)
        dbCache =
            UserDbCache(
                config,
                object : DatabaseProvider {}
            )
        requestApi = AuthRepository(config, createStateFlow(null))
        tokenProvider = SessionManager(requestApi, config, dbCache.loginHistory)
        this.logProfile = this.logProfile
        val logConfig = AppUtils.toLogConfig(logProfile, environment)
        // Keywords and enabled modules come from CysaTiaSelection.DEFAULT, not from the config, so
        // each coordinator resolves against the same selection.
        val filteredKeywords = logSelection.keywords.toSet()
        val enabledModules = logSelection.enabledTypes
        val resolvedLogProfile =
            if (enabledModules.isEmpty()) {
                // With no modules selected only the keyword filter changes; the levels, the
                // endpoints and the summary and CFT flags keep logConfig's values.
                logConfig.copy(
                    filter =
                        CysaTiaFilter(
                            logConfig.filter.enabledTypes,
                            filteredKeywords.toSet(),
                        )
                )
            } else {
                // The lowest level among the selected modules; the throw cannot fire here because
                // this branch runs only when the set is non-empty.
                val requestedSelectionLevel =
                    enabledModules.minOfOrNull { type -> ModuleType.Companion.levelOf(type) }
                        ?: throw NoSuchElementException()
                val selectionLevelCeiling = logConfig.selectionLevelCeiling
                // Takes whichever of the ceiling and the requested level has the higher ordinal: a
                // ceiling of ordinal 1 and a request of ordinal 3 give ordinal 3.
                val selectedSelectionLevel =
                    if (selectionLevelCeiling.ordinal > requestedSelectionLevel.ordinal) {
                        selectionLevelCeiling
                    } else {
                        requestedSelectionLevel
                    }
                val networkTypeCeiling = logConfig.logLevel
                // Then caps it at logConfig.logLevel, keeping the lower ordinal: continuing the
                // example, a logLevel of ordinal 2 yields ordinal 2.
                val resolvedNetworkTypeCeiling =
                    if (selectedSelectionLevel.ordinal < networkTypeCeiling.ordinal) {
                        selectedSelectionLevel
                    } else {
                        networkTypeCeiling
                    }
                // Network endpoints and the network summary survive only when ModuleType.Network
                // is selected, and the CFT console log only when ModuleType.Cft is.
                logConfig.copy(
                    logLevel = resolvedNetworkTypeCeiling,
                    filter = CysaTiaFilter(enabledModules, filteredKeywords),
                    enabledNetworkEndpoints =
                        if (enabledModules.contains(ModuleType.Network)) {
                            logConfig.enabledNetworkEndpoints
                        } else {
                            emptySet()
                        },
                    enableNetworkSummary = enabledModules.contains(ModuleType.Network),
                    enableCftConsoleLog = enabledModules.contains(ModuleType.Cft),
                )
            }
        this.selectedProfile = resolvedLogProfile
        // Publishes the resolved filter, endpoints and summary flag to the shared config;
        // config.initialized ends up holding enableNetworkSummary.
        config.logSelection = resolvedLogProfile.filter
        config.enabledTypes = selectedProfile.enabledNetworkEndpoints
        config.initialized = selectedProfile.enableNetworkSummary
        (config.userSettings.first as PublicationProfileStore)
            .setBoolean("show.cft.log", selectedProfile.enableCftConsoleLog)
        CommonUtils.resetConfiguration(this.selectedProfile)
        tokenProvider.notifySessionChanged()
        // sessionFlow carries tokenProvider while anonymousFlow gets no session manager; both use
        // apiEnv and the resolved profile's summary flag.
        sessionFlow = createStateFlow(tokenProvider)
        anonymousFlow = createStateFlow(null)
        sessionStatus = r(config, sessionFlow)
        sessionKeeper = DispatchHolder(config, sessionFlow)
        loginState = RequestHeaderFactory(config)
        // Unlike the other clients, userFlow is built on sessionEnv, and stateHolder wraps it for
        // tokenRefresher.
        userFlow =
            ReaderSupport(27, config, sessionEnv)
                .buildSettingsFlow(null, selectedProfile.enableNetworkSummary)
        stateHolder =
            FlowHolder(2).apply { this.flow = userFlow }
        tokenRefresher = AppServiceHolder(config, dbCache, sessionStatus, stateHolder)
        authRepository = AccountService(config, dbCache, sessionStatus)
        userInfoRepo =
            UserRepository(
                config,
                dbCache,
                sessionStatus,
                sessionKeeper,
                AppStateHolder().apply {
                    this.first = config
                    this.second = requestApi.clientGate
                    // Token lookup goes through tokenProvider's suspending getAccessToken.
                    this.third = tokenProvider::getAccessToken
                    this.fourth = RequestHeaderFactory(config)
                },
            )
        statusHolder = TaggedHolder(dbCache)
        syncManager = BookStoreHelper(config, dbCache, sessionStatus, sessionKeeper)
        offlineStore = ShelfSyncClient(config, dbCache, sessionStatus, sessionKeeper)
        analytics = SpeechServiceHub(config, sessionStatus, sessionKeeper)
        databaseWrapper = io.sentry.android.sqlite.SdkRepository(config, dbCache, sessionStatus)
        // The event hub gets its own scope on AppDispatchers.background, and its SupervisorJob
        // keeps one failed child from cancelling the others.
        eventBus =
            EventHub(config, sessionStatus, DeferredAction(2, this), CoroutineScope(SupervisorJob() + AppDispatchers.background))
        timer = TaggedHolder(16)
    }

    /**
     * Each call builds a new client on apiEnv and reads the summary flag from selectedProfile at
     * call time, so the client follows whichever profile is current.
     */
    fun createStateFlow(sessionManager: SessionManager?): HttpClient =
        ReaderSupport(27, config, apiEnv)
            .buildSettingsFlow(sessionManager, selectedProfile.enableNetworkSummary)
}
