package app.integrity

/** How [UrlPolicy.classify] sorts a link: opened in the app, handed to the browser, or not opened at all. */
enum class LinkType {
    INTERNAL,
    EXTERNAL,
    BLOCKED,
}
