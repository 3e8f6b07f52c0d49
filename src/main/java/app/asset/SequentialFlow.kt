/*
 * Tries a chain of asynchronous steps in order and returns the first outcome that is not a stop
 * signal. `collect` passes the same config and flags to each step. A success, or a failure
 * carrying any other error, ends the walk at once. A `StopSignal` failure or any other kind of
 * result moves on to the next step.
 */
package app.asset

import android.content.Context
import app.contextstep.ContextStep
import app.core2.FileDownloadDatabase
import app.reporting.FlagProvider
import app.result.ResultBase
import app.result.ResultFailure
import app.result.ResultSuccess
import app.source.StepSource
import app.step.SourceStep
import app.tts.TtsConfig
import ws.n_2
import ws.q_2
import ws.x_2

internal class SequentialFlow(
    private val steps: ArrayList<AsyncStep>
) : AsyncStep {
    constructor(
        context: Context,
        source: StepSource,
        database: FileDownloadDatabase
    ) : this(
        q_2.concat(
            n_2.b0(
                arrayOf<AsyncStep?>(
                    SourceStep(source),
                    null,
                    ContextStep(context, source),
                    SourceStep(database, 1),
                    SourceStep(database, 0),
                )
            ),
            x_2.a
        )
    )

    override suspend fun collect(
        config: TtsConfig,
        flags: FlagProvider,
    ): ResultBase {
        for (step in steps) {
            when (val result = step.collect(config, flags)) {
                is ResultSuccess -> {
                    return result
                }
                is ResultFailure -> {
                    // A `StopSignal` failure means this step had nothing to give, so the loop
                    // falls through to the next step instead of returning.
                    if (result.error !is StopSignal) {
                        return result
                    }
                }
                else -> {}
            }
        }

        // This is reached when the list is empty, or when every step stopped or returned neither
        // success nor failure. The caller then sees one fresh `StopSignal`.
        return ResultFailure(StopSignal())
    }
}
