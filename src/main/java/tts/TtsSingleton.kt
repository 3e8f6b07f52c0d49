/*
 * Builds and holds the one TtsPlaybackController used by the process. init2 creates the system
 * engine, settings, player and state machine. If the speech SDK provides a client, it also builds
 * a server adapter, a voice catalog and a remote engine, and joins both engines under a switcher;
 * otherwise the system engine works alone. The require-style accessors throw IllegalStateException
 * until init2 has run.
 */
package tts

import stats.CloudStats
import android.content.Context
import tts2.TtsSettings
import app.player.PlayerState
import app.player.TtsStateMachine
import speech.VoiceMode
import app.tts3.ServerVoiceCatalog
import app.tts3.VoiceManager
import app.core2.ServerTtsAdapter
import com.pelnetec.talnenia.constants.AppEnvironment
import app.tts4.SdkInitializer
import app.tts4.TtsConfig
import v9.Logger2
import voice.MediaCodecServerTtsAudioDecoder
import app.tts5.TtsAnalyticsTracker
import app.audio.AudioTrackPlayer
import app.tts6.ServerTtsEngine
import app.tts6.SystemTtsEngine
import app.tts6.TtsEngine2
import app.tts6.TtsSwitcher

/**
 * TTS 单例入口。双引擎架构：本地系统 TTS + 云端 TTS，由 [TtsSwitcher] 切换。
 */
object TtsSingleton {

    private val cloudStats = CloudStats()

    @Volatile
    private var instance: TtsPlaybackController? = null

    /** Cloud TTS 引擎 */
    private var cloudEngine: TtsAnalyticsTracker? = null

    /**
     * 创建服务端 TTS；SDK 不可用时返回 null。
     */
    fun createServerTts(): ServerTtsAdapter? {
        // Any exception while getting the SDK becomes null, so init2 uses the system engine alone.
        val speechClient = runCatching { SdkInitializer.requireSdk().speechClient }.getOrNull() ?: return null
        // Synthesis outcomes go to the shared cloudStats, which the analytics tracker also uses.
        speechClient.synthesizer.outcomeListener = cloudStats::record
        return ServerTtsAdapter(speechClient)
    }

    val currentVoiceId: String?
        get() = instance?.currentVoiceId()

    /** Id of the engine the controller speaks with, or null before init. */
    fun currentEngineIdOrNull(): String? = instance?.engine?.engineId

    /**
     * 获取 TtsPlaybackController 控制器，必须在 init 后调用。
     */
    fun requireInstance(): TtsPlaybackController =
        instance ?: throw IllegalStateException("TtsSingleton 未初始化，请先调用 init(context)")

    /**
     * 获取 Cloud TTS 引擎。必须在 init 后调用。
     */
    val requireCloudEngine: TtsAnalyticsTracker
        get() = cloudEngine ?: throw IllegalStateException("TtsSingleton 未初始化，请先调用 init(context)")

    /** The analytics tracker of the TTS session; must be called after init. */
    fun analytics(): TtsAnalyticsTracker = requireCloudEngine

    /**
     * 是否已初始化。
     */
    val isInitialized: Boolean get() = instance != null

    /**
     * 初始化 TTS 单例：构建本地引擎 + 远端引擎（可选）+ 切换器 + 控制器。
     */
    fun init2(context: Context) {
        // The check outside the lock skips locking once the controller exists. The check inside
        // the lock stops two threads from both building one. Because instance is volatile, other
        // threads see the published controller.
        if (instance != null) return
        synchronized(this) {
            if (instance != null) return
            // Only the application context is kept, so the singleton never holds a short-lived
            // context.
            val appContext = context.applicationContext

            val systemEngine = SystemTtsEngine(appContext)
            val settings = TtsSettings(appContext)

            val localPlayer = AudioTrackPlayer()
            val stateMachine = TtsStateMachine()
            val serverTts = createServerTts()
            val voiceManager: ServerVoiceCatalog? = serverTts?.let {
                // The second argument is true in every environment except production.
                ServerVoiceCatalog(it, TtsConfig.ENVIRONMENT != AppEnvironment.PROD)
            }
            val voiceRegistry = VoiceManager(settings, systemEngine, voiceManager)
            val engine: TtsEngine2 = if (serverTts != null) {
                val decoder = MediaCodecServerTtsAudioDecoder()
                val remoteEngine = ServerTtsEngine(serverTts, decoder, voiceRegistry::currentServerRemoteVoiceId,
                    { id -> voiceManager?.removeServerVoice(id) })
                TtsSwitcher(systemEngine, remoteEngine, voiceRegistry::resolveEngineId)
            } else {
                systemEngine
            }

            // The tracker counts playback as active whenever the state machine is not idle.
            val cloudEngine = TtsAnalyticsTracker(cloudStats, { stateMachine.currentState != PlayerState.IDLE })
            // The tracker is assigned before instance, so code that sees isInitialized true also
            // finds the tracker set.
            this.cloudEngine = cloudEngine

            instance = TtsPlaybackController(
                appContext,
                engine,
                localPlayer,
                stateMachine,
                voiceRegistry,
                settings,
                cloudEngine,
                TtsVoiceLists(appContext, voiceRegistry::loadSystemVoices, { voiceRegistry.loadServerVoices() }),
            )

            // 预加载服务端音色（仅在用户允许使用云端 TTS 时）
            if (voiceManager != null && settings.playbackSource != VoiceMode.LOCAL_ONLY) {
                // Voices refresh on a daemon thread, so init2 returns without waiting and the
                // thread never keeps the process alive.
                Thread { voiceRegistry.refreshVoices() }.apply {
                    isDaemon = true
                    name = "tts-server-voices"
                    start()
                }
            }
            Logger2.info("TtsSingleton", "TTS 模块初始化完成，serverTts=${serverTts != null}")
        }
    }

}
