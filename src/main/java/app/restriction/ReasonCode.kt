package app.restriction

/** Why a setting was changed; OTHER when no specific reason applies. */
enum class ReasonCode {
    OTHER,
}
