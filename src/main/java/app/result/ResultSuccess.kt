package app.result

/** A successful outcome holding [value]. */
data class ResultSuccess(val value: Any?) : ResultBase()
