package app.reader5

/** Whether the reader viewport is being interacted with, from the age of its latest probe. */
enum class InteractionPhase {
    IDLE,
    INTERACTING,
}
