package helpers

/**
 * A public-content link that arrived with an intent and waits to be opened once the screen is
 * resumed; null when none waits.
 */
class PendingLinkHolder {
    var link: String? = null
}
