/*
 * Runs the shared default probe off the main thread. The coroutine is launched in the given
 * lifecycle scope on the IO dispatcher, logs the trigger name, and then invokes defaultProbe.
 */
package app.update

import androidx.lifecycle.LifecycleCoroutineScope
import app.log.Logger
import app.tts4.ErrorReporter2 as ErrorReporter
import com.pelnetec.talnenia.ui.reader.readium.ReadiumTaskLambda
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object ProbeLauncher {

    @JvmField
    val defaultProbe = ReadiumTaskLambda(1, 9, null)

    @JvmStatic
    fun launchProbe(scope: LifecycleCoroutineScope, trigger: ProbeTrigger) {
        // The handler receives any uncaught exception thrown by the probe.
        val plusContext = Dispatchers.IO + ErrorReporter.exceptionHandler

        scope.launch(plusContext) {
            Logger.log("ApiErrorCodeProbe", "[ApiErrorCodeProbe] probe trigger=" + trigger.logName)
            defaultProbe.invoke()
        }
    }
}
