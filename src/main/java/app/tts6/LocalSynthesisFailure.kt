package app.tts6

/** 系统 TTS 合成失败的结构化结果。 */
internal data class LocalSynthesisFailure(val errorCode: Int?, val timedOut: Boolean)
