package app.register

import app.entity.OAuthProvider

data class RegisterEntryUiState(
    val thirdPartyTypes: List<OAuthProvider> = emptyList(),
    /**
     * 是否从登录页进入本页面。
     */
    val fromLogin: Boolean = false,
    /**
     * Google 登录异步请求中标记。
     */
    val isGoogleLoading: Boolean = false,
)

/**
 * The screen state for the offered [providers]: none when third-party sign-in is unavailable, and
 * only Google otherwise (the one provider with a button); [fromLogin] is whether the login screen
 * opened this one.
 */
fun toRegisterEntryUiState(
    providers: List<OAuthProvider>,
    thirdPartyAvailable: Boolean,
    fromLogin: Boolean,
): RegisterEntryUiState = RegisterEntryUiState(
    thirdPartyTypes = if (thirdPartyAvailable) providers.filter { it == OAuthProvider.Google } else emptyList(),
    fromLogin = fromLogin,
)
