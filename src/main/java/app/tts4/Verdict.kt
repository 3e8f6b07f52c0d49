/*
 * Pass or fail result, with optional milliseconds since the last pass.
 */
package app.tts4

data class Verdict(
    val passed: Boolean,
    val sinceLastPassMs: Long?,
)
