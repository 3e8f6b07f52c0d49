package app.holder

import app.constants.Language

/**
 * Builds the links of the app's web pages (user agreement, privacy policy) that the in-app web
 * view opens: the page under the web host, in the app's language and the screen's theme.
 */
class LinkBuilder(private val host: String) {

    /** The link of [page] under [base] in [language]. */
    fun buildLink(base: String, page: String, language: Language): String =
        "${base.trimEnd('/')}/$page?lang=${language.value}"

    /** The privacy policy in [language]; [dark] for the dark theme. */
    fun loadPrivacyLink(language: Language, dark: Boolean): String =
        create(buildLink(host, "privacy", language), !dark)

    /** The user agreement in [language]; [dark] for the dark theme. */
    fun loadAgreementLink(language: Language, dark: Boolean): String =
        create(buildLink(host, "agreement", language), !dark)

    companion object {
        /** [url] shown in the light ([light]) or dark theme. */
        @JvmStatic
        fun create(url: String, light: Boolean): String =
            url + (if ('?' in url) "&" else "?") + "theme=" + (if (light) "light" else "dark")
    }
}
