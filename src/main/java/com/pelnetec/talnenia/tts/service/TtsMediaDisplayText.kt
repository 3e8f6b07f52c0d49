package com.pelnetec.talnenia.tts.service

/**
 * TTS 媒体显示文本
 */
data class TtsMediaDisplayText(
    val title: String,
    val bookLine: String?,
)
