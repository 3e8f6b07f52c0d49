package app.analytics

/**
 * Why a book could not be opened in the reader; id is the value written as e_reason in the
 * reader.open.failed event. OFFLINE is a book taken off sale.
 */
enum class OpenFailureReason(val id: String) {
    NOT_PURCHASED("not_purchased"),
    NOT_DOWNLOADED("not_downloaded"),
    NO_NETWORK("no_network"),
    OFFLINE("offline"),
    DECRYPTION_FAILED("decryption_failed"),
}
