package session

/** Why a login screen gives up its pending login: the page was left, or a newer request replaced it. */
enum class ReleaseReason {
    PageLeft,
    Superseded,
}
