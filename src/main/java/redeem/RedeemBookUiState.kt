package redeem

/**
 * The redeem page's one state: the code being typed, the code check ([typeState], and the code's
 * [type] once known) and the texts about books the code could not bring in (missing ones, and
 * borrowed ones with their count and positions).
 */
data class RedeemBookUiState(
    val code: String,
    val typeState: ConfirmStatus,
    val type: String?,
    val missingBooksText: String,
    val borrowedMissingCount: Long,
    val borrowedMissingBooksText: String,
    val borrowedPositions: String,
)
