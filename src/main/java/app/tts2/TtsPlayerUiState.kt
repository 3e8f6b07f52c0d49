package app.tts2

import speech.VoiceMode

/**
 * Compose 播放器视图层可直接消费的状态模型。
 */
data class TtsPlayerUiState(
    val isVisible: Boolean = false,
    val isPlaying: Boolean = false,
    val isLoading: Boolean = false,
    val isFullPlayerVisible: Boolean = false,

    val bookTitle: String = "",
    val chapterTitle: String = "",
    val bookCover: String? = null,

    val progressFraction: Float = 0f,
    val progressText: String = "",

    val voiceLabel: String = "",
    val speedLabel: String = "",
    val selectedSpeed: Float = 1.0f,
    val timerLabel: String = "",
    val selectedTimerMinutes: Int = 0,
    val timerRemainingLabel: String? = null,

    val hasPreviousChapter: Boolean = false,
    val hasNextChapter: Boolean = false,

    val chapterItems: List<TtsChapterItem> = emptyList(),
    val voiceGroups: List<TtsVoiceGroup> = emptyList(),
    val autoSwitchEnabled: Boolean = false,
    val preferredSource: VoiceMode = VoiceMode.CLOUD_ONLY,
    val showMoreVoices: Boolean = true,
    val hasLocalTts: Boolean = true,
    val isAiRoute: Boolean = false,
    val engineName: String = "",
    val isContinuousPlay: Boolean = true,
    val playbackMode: VoiceMode = VoiceMode.CLOUD_ONLY,
    val supportsVoiceDownload: Boolean = true,
    // 音色列表刷新中（"更多音色"按钮暂不可用）
    val isRefreshingVoices: Boolean = false,
    val needsVoiceInstall: Boolean = false,
    val sourceUnavailableMessage: String? = null,

    val isVoiceButtonVisible: Boolean = true,

    // 播放器路由上下文
    val activeResourceId: String = "",
    val activeSource: ReaderDestination = ReaderDestination.READER,

    // 书籍上下文
    val isTrialMode: Boolean = false,
    val isInBookshelf: Boolean = false
)
