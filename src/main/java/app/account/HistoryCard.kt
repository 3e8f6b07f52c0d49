/*
 * Wraps a saved login history entry as an account card. Every property is read from the entity on
 * each access. The display text comes from UserDisplayUtils, using the account, account type,
 * country code and userId.
 */
package app.account

import app.entity.LoginHistoryEntity
import app.entity.UserDisplayUtils

/** 历史卡片 */
data class HistoryCard(
    val entity: LoginHistoryEntity,
    override val isLastLogin: Boolean
) : AccountItem() {
    override val displayName: String
        get() = UserDisplayUtils.avatarColorFor(entity.userId)
    override val displayDetail: String
        get() = UserDisplayUtils.resolveDisplayName(entity.displayName, entity.accountType, entity.account, entity.countryCode, entity.userId)
    override val provider: String?
        get() = entity.lastLoginMethod
    override val userId: String?
        get() = entity.userId
    override val subtitle: String
        get() = UserDisplayUtils.maskAccount(entity.account, entity.accountType, entity.countryCode, entity.userId)
    override val email: String?
        get() = entity.displayName
    override val avatarUrl: String
        get() = entity.avatarUrl

    /**
     * Replaces the data-class default so the printed form is labelled History.
     */
    override fun toString(): String = "History(entity=$entity, isLastLogin=$isLastLogin)"
}
