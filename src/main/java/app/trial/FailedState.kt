package app.trial

/** Download failed at [step] with [throwable]. */
data class FailedState(val step: DownloadStep, val throwable: Throwable?) : PlanState()
