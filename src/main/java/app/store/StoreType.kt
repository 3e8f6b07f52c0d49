package app.store

/**
 * Where the app sells: through Google Play or on the website.
 */
enum class StoreType {
    GOOGLE_PLAY,
    WEBSITE
}
