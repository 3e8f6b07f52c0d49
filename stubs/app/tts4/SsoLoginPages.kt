// Stand-in for the SSO web login page (the outside sign-in service's authorize page): its address
// can't be had here, so asking for it fails as "not available".
package app.tts4

class SsoLoginPages {
    /** Always throws: the web sign-in page is not available. The caller reports the failure. */
    fun getSsoLoginUrl(): String = throw UnsupportedOperationException("SSO web login is not available")
}
