// Stand-in for the remote app configuration (server-side feature flags): the flag service is an
// outside service that can't be had here, so every sign-in flag answers "off" and no config entry
// has a value.
package app.tts4

class RemoteAppConfig {
    val featureFlags = RemoteFeatureFlags()

    /**
     * Hands [callback] the configuration entry [key]. The config service can't be reached, so it
     * always gets null (no value): a flag like "paymethod_alipay_disable" then isn't "0", and the
     * payment method it guards stays hidden.
     */
    fun fetchConfig(callback: (entity.ConfigItem?) -> Any, key: String) {
        callback(null)
    }
}

class RemoteFeatureFlags {
    /** Login through the partner Bible apps (native SSO): not available. */
    val bibleAppAuthLoginEnabled: Boolean = false

    /** Third-party (Google) login: not available. */
    fun isThirdPartyLoginEnabled(): Boolean = false
}
