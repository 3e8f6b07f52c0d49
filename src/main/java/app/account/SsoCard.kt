package app.account

import app.entity.SsoAccountEntity
import app.entity.UserDisplayUtils

/** SSO 账号卡片 */
class SsoCard(
    entity: SsoAccountEntity,
    override val isLastLogin: Boolean
) : AccountItem() {
    /**
     * The entity is not stored, so every field comes from null or zero inputs and is the same for
     * every SSO card.
     */
    override val displayName: String
        get() = UserDisplayUtils.avatarColorFor(null)
    override val displayDetail: String
        get() = UserDisplayUtils.resolveDisplayName(null, 0, null, null, null)
    override val provider: String?
        get() = null
    override val userId: String?
        get() = null
    override val subtitle: String
        get() = UserDisplayUtils.maskAccount(null, 0, null, null)
    override val email: String?
        get() = null

    /**
     * Only isLastLogin is compared, so any two SSO cards with the same flag are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SsoCard) return false
        return isLastLogin == other.isLastLogin
    }

    override fun hashCode(): Int = throw NullPointerException()

    override fun toString(): String = "Sso(entity=null, isLastLogin=$isLastLogin)"
}
