/*
 * Holds the synthesized samples for one sentence, with its index and duration.
 */
package tts

import app.speech.text.SentenceInfo

data class PcmSegment(
	val samples: FloatArray,
	val sentence: SentenceInfo,
	val sentenceIndex: Int,
	val durationMs: Long,
)
