package app.trial

/** The plan is ready. */
data class ReadyState2(val plan: DownloadPlan) : PlanState()
