package app.status

/** How a traced step ended. */
enum class ResultStatus {
    SUCCESS,
    FAILURE,
}
