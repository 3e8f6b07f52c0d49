package app.trial

/** Outcome of preparing a download: [ReadyState2] with its plan, or [FailedState] at a step. */
sealed class PlanState
