package app.tts4

import app.dispatchers.AppDispatchers
import app.sync3.LogEntry
import com.pelnetec.talnenia.network.TalneNiaApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import v9.Logger2

/** Sends log lines to the backend's log report, each in a batch of its own, off the caller's thread. */
class LogService internal constructor(private val api: TalneNiaApi) {

    private val scope = CoroutineScope(SupervisorJob() + AppDispatchers.background)

    /** Uploads [entry] in the background; a failed upload is only logged. */
    fun upload(entry: LogEntry) {
        val batch = Json.encodeToString(listOf(entry))
        scope.launch {
            try {
                api.uploadExceptionLogger(batch)
            } catch (e: Exception) {
                Logger2.log("LogService", "log upload failed: " + e.message)
            }
        }
    }
}
