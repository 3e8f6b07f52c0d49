package reader

import app.trial.TrialEndTrigger

/** What the trial feature asks of the reader screen that hosts it. */
interface TtsTrialListener {
    /** Whether the host screen is still alive, so trial dialogs and purchases may go on. */
    fun isHostActive(): Boolean

    /** The trial has ended for [trigger]; the host stops what runs past the trial. */
    fun onTrigger(trigger: TrialEndTrigger)
}
