package app.analytics

import com.pelnetec.talnenia.tools.download.MeteredWaitPolicy
import com.pelnetec.talnenia.tools.download.NetworkMeteredState
import trace.MessageContext

/**
 * A diagnostic trace of download connections, recorded through the first commit's
 * [DownloadEventTracker] while its recorder is enabled.
 */
class ConnectionTrace(private val tracker: DownloadEventTracker = DownloadEventTracker()) {
    class Config(@JvmField val enabled: Boolean)

    val config: Config get() = Config(tracker.recorder.enabled)

    /**
     * Records one step of a request; [fileId] is only asked for while enabled. Returns whether the
     * event was written.
     */
    fun record(
        context: MessageContext,
        network: NetworkMeteredState,
        choice: MeteredWaitPolicy?,
        fileId: () -> String,
    ): Boolean = tracker.trackConsent(context, network, choice) { ConsentFile(fileId(), null) }

    /** Records a change of state with its reason; a rejected foreground start is a problem. */
    fun trackHandoff(fileId: String, state: ConnectionState, reason: ConnectionChangeReason): Boolean =
        tracker.trackHandoff(fileId, state, reason)
}
