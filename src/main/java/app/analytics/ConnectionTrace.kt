package app.analytics

import android.util.Log
import com.pelnetec.talnenia.tools.download.MeteredWaitPolicy
import com.pelnetec.talnenia.tools.download.NetworkMeteredState
import trace.MessageContext

/** A diagnostic trace of download connections, written to the log under [tag] while enabled. */
class ConnectionTrace(private val tag: String, val config: Config = Config(true)) {
    class Config(@JvmField val enabled: Boolean)

    /**
     * Records one step of a request; [fileId] is only asked for while enabled. Returns whether the
     * line was written.
     */
    fun record(
        context: MessageContext,
        network: NetworkMeteredState,
        choice: MeteredWaitPolicy?,
        fileId: () -> String,
    ): Boolean {
        if (!config.enabled) return false
        Log.i(tag, "$context file=${fileId()} network=$network choice=$choice")
        return true
    }

    /** Records a change of state with its reason; a rejected foreground start is a warning. */
    fun trackHandoff(fileId: String, state: ConnectionState, reason: ConnectionChangeReason): Boolean {
        if (!config.enabled) return false
        val line = "$state file=$fileId reason=$reason"
        if (reason == ConnectionChangeReason.FOREGROUND_REJECTED) Log.w(tag, line) else Log.i(tag, line)
        return true
    }
}
