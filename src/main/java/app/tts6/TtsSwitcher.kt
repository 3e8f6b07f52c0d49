/*
 * Combines a local system engine and a server engine behind several TTS interfaces. Calls that
 * depend on the current choice go through getActiveEngine, which reads engineSelector on every
 * call, so the choice can change between calls. synthesize, warmUp, readiness, timing, failure and
 * resource id always go to the server engine, and getDefaultEngine always goes to the local one.
 */
package app.tts6


// 混合引擎切换器：按 engineSelector 的结果在本地引擎与服务端引擎之间切换
internal class TtsSwitcher(
    val localEngine: SystemTtsEngine,
    val serverEngine: ServerTtsEngine,
    val engineSelector: () -> String,
) : TtsEngine, TtsEngine2, TtsFailureSource {

    // 始终使用服务端引擎
    override fun synthesize(speed: Float, text: String): FloatArray? = serverEngine.synthesize(speed, text)

    override fun warmUp() {
        serverEngine.warmUp()
    }

    override fun getDefaultEngine(): String? = localEngine.getDefaultEngine()

    override fun isReady(): Boolean = serverEngine.isReady

    override fun getStartTime(): Long = serverEngine.getStartTime()

    /**
     * Initializes the selected engine on first use and returns null if that fails, with no
     * fallback to the other engine.
     */
    override fun synthesize2(speed: Float, text: String): FloatArray? {
        val engine = getActiveEngine()
        if (!engine.isInitialized()) {
            val initSuccess = engine.initialize()
            if (!initSuccess) return null
        }
        return engine.synthesize2(speed, text)
    }

    /**
     * Stops both engines regardless of which one is selected.
     */
    override fun stop() {
        localEngine.stop()
        serverEngine.stop()
    }

    override fun getSampleRate(): Int = getActiveEngine().getSampleRate()

    override fun getFailure(): ServerTtsFailure? = serverEngine.getFailure()

    override fun isInitialized(): Boolean = getActiveEngine().isInitialized()

    override fun initialize(): Boolean = getActiveEngine().initialize()

    override fun setResourceId(resourceId: String) {
        serverEngine.setResourceId(resourceId)
    }

    override val engineId: String get() = getActiveEngine().engineId

    /**
     * The end time is the server engine's expiry timestamp, whichever engine is active.
     */
    override fun getEndTime(): Long = serverEngine.getExpiresAtMs()

    /**
     * Only the exact string "server_tts" selects the server engine; any other value selects the
     * local engine.
     */
    fun getActiveEngine(): TtsEngine2 {
        return when (engineSelector.invoke()) {
            "server_tts" -> serverEngine
            else -> localEngine
        }
    }

}
