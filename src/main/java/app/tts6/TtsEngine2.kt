package app.tts6

/**
 * TTS 引擎核心接口
 *
 * 定义统一的 TTS 引擎契约。
 */
interface TtsEngine2 {

    // ─── 必须实现的契约 ─────────────────────────────────────

    /**
     * 引擎是否已初始化完成
     */
    fun isInitialized(): Boolean

    /**
     * Identifier of the implementation, for example "system_tts".
     */
    val engineId: String

    /**
     * 初始化引擎
     * 重量级操作，必须在 IO 线程调用，防止主线程阻塞。
     * 幂等：重复调用无害。
     */
    fun initialize(): Boolean

    /**
     * 文本转语音合成
     *
     * @param text 待合成文本
     * @param speed 语速
     * @return PCM 音频数据数组（-1.0 ~ 1.0），合成失败时返回 null
     */
    fun synthesize2(speed: Float, text: String): FloatArray?

    /**
     * 停止当前播放/合成
     * 幂等：重复调用无害。
     */
    fun stop()

    /**
     * Rate in Hz at which the arrays from synthesize2 are meant to be played, for example 22050.
     */
    fun getSampleRate(): Int

    // ─── 可选实现 ──────────────────────────────────────────

    /**
     * 预热引擎
     * 默认空实现，子类按需覆盖。
     */
    fun warmUp() {}

    /**
     * 获取系统默认 TTS 引擎包名，默认返回 null
     */
    fun getDefaultEngine(): String? = null

    /**
     * 设置资源标识，默认忽略
     */
    fun setResourceId(resourceId: String) {}
}
