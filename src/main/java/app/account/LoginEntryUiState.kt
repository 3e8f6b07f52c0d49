package app.account

import app.entity.OAuthProvider

data class LoginEntryUiState(
    /** SSO 账号卡片（来自 ssoAccounts） */
    val ssoCards: List<SsoCard>,
    /** 历史账号卡片（来自 historyAccounts，已排除 SSO 中存在的 userId） */
    val historyCards: List<HistoryCard>,
    /** 第三方登录类型（Google 等） */
    val thirdPartyTypes: List<OAuthProvider>,
    /** 管理模式 */
    val isManaging: Boolean,
    /** 当前登录中的卡片 userId（null 表示空闲） */
    val loadingCardId: String?,
    /** 当前是否正在 Google 登录 */
    val isGoogleLoading: Boolean,
    /** The last failure to show once (cleared by LoginEntryViewModel.clearError). */
    val error: Exception? = null
) {
    /**
     * Either a pending card login or a running Google login is enough to count as loading.
     */
    val isLoading: Boolean
        get() = loadingCardId != null || isGoogleLoading
    /**
     * Third-party login types do not count as cards.
     */
    val hasAnyCards: Boolean
        get() = ssoCards.isNotEmpty() || historyCards.isNotEmpty()
}
