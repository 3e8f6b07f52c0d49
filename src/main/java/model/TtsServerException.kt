package model

/**
 * The errno envelope of a failed speech request: errno [level], data.retryAfterSeconds ([extra]),
 * data.maxCharacters ([extra2]) and the server's message ([target]).
 */
class TtsServerException(
    val level: Int,
    val extra: Int?,
    val extra2: Int?,
    val target: String,
) : Exception(target)
