package trace

/** The step of a download request that a preparation trace line records. */
enum class MessageContext {
    REQUESTED,
    WAITING,
    DECIDED,
    RESUMED,
    STOPPED,
}
