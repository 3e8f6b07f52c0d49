package app.trial

/** Download failed at [step] with [throwable]. */
data class Failed(val step: DownloadStep, val throwable: Throwable?) : PlanState()
