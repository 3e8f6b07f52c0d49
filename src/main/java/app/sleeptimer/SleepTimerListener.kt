package app.sleeptimer

/**
 * One registration in [SleepTimerController.listeners]: [index] 0 is the reader screen and any
 * other index the global TTS overlay, and [value] is that screen or overlay. ReaderCountdownTimer
 * pushes each tick and the end of the timer to it.
 */
class SleepTimerListener(
    @JvmField val index: Int,
    @JvmField val value: Any,
)
