package app.sso

import app.entity.SsoApp
import app.tts4.TtsConfig

/**
 * The provider apps that the login screens hand SSO off to, in [SsoApp.ORDERED] order: the first
 * app's package of the current environment is tried first, the second's when the first is not
 * installed. Null when the app lists no package for this environment.
 */
class SsoProviderPackages(isRelease: Boolean = TtsConfig.ENVIRONMENT.isProdEnv()) {
    val primaryPackage: String? = SsoApp.ORDERED.getOrNull(0)?.androidPackages(isRelease)?.firstOrNull()
    val fallbackPackage: String? = SsoApp.ORDERED.getOrNull(1)?.androidPackages(isRelease)?.firstOrNull()
}
