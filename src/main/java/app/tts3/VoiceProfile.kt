package app.tts3

/**
 * 应用抽象后的音色模型。
 *
 * @param voiceId 音色唯一标识
 * @param isCandidate 是否为明确的候选音色
 * @param displayName 展示名称
 * @param gender 性别枚举
 * @param language 语言标签
 * @param availability 真实可用性状态
 * @param engineVoiceName 平台原始的音色名称，默认与 voiceId 相同
 * @param description 音色描述
 */
data class VoiceProfile(
    val voiceId: String,
    val displayName: String,
    val gender: VoiceGender,
    val language: String,
    val availability: VoiceDataState,
    val engineVoiceName: String = voiceId,
    val isCandidate: Boolean = false,
    val description: String = "",
)
