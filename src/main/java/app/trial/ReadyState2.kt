package app.trial

/** The plan is ready. */
data class Ready(val plan: Plan) : PlanState()
