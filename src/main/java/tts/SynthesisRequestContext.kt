/*
 * Bundles the model, voice, speaker, speed and text for one synthesis request.
 */
package tts

data class SynthesisRequestContext(
    val modelId: String,
    val voiceId: String,
    val speakerId: Int = 0,
    val speed: Float,
    val synthesisText: String,
)
