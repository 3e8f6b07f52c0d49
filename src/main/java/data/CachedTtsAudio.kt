package data

/** Decoded server TTS audio: mono float [pcm] at [sampleRate] Hz. */
class CachedTtsAudio(val pcm: FloatArray, val sampleRate: Int)
