package app.tts4

import app.holder.LinkBuilder

/** App-wide helpers that the sign-in and about screens share. */
object AppContainer {
    /** The app's web host, the one PolicyLinkHandler falls back to. */
    private const val WEB_HOST = "https://reader.example"

    /** The links of the agreement and privacy pages. */
    val linkBuilder = LinkBuilder(WEB_HOST)
}
