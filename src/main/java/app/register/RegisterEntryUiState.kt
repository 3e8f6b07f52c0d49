package app.register

data class RegisterEntryUiState(
    val thirdPartyTypes: List<String> = emptyList(),
    /**
     * 是否从登录页进入本页面。
     */
    val fromLogin: Boolean = false,
    /**
     * Google 登录异步请求中标记。
     */
    val isGoogleLoading: Boolean = false,
)
