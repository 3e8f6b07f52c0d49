package app.update

import androidx.lifecycle.LifecycleCoroutineScope
import app.core.ErrorReporter
import com.pelnetec.talnenia.ui.reader.readium.ReadiumTaskLambda
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object ProbeLauncher {

    @JvmField
    val defaultProbe = ReadiumTaskLambda(1, 9, null)

    @JvmStatic
    fun launchProbe(scope: LifecycleCoroutineScope, trigger: ProbeTrigger) {
        // The probe runs off the main thread, and its uncaught exceptions go to the reporter's
        // handler.
        val plusContext = Dispatchers.IO + ErrorReporter.exceptionHandler

        scope.launch(plusContext) {
            SuspendTaskLambda(trigger, 1).invoke(this)
        }
    }
}
