/*
 * Holds one login history record whose user id, display name and country code are required, with
 * every other field nullable.
 */
package user.stats

data class LoginHistory (
    val user_id: String,
    val accountType: Long?,
    val account: String?,
    val display_name: String,
    val country_code: String,
    val avatarPath: String?,
    val lastLoginTime: Long?,
    val isLastLogin: Long?,
    val lastLoginMethod: String?,
    val fallbackLoginMethod: String?,
    val lastActiveTime: Long?
) {

    /**
     * trimMargin strips through each leading bar, giving one line per field under a snake_case
     * label. Null fields print as null.
     */
    override fun toString(): String {
        return """
  |Login_history [
  |  user_id: $user_id
  |  account_type: $accountType
  |  account: $account
  |  display_name: $display_name
  |  country_code: $country_code
  |  avatar_path: $avatarPath
  |  last_login_time: $lastLoginTime
  |  is_last_login: $isLastLogin
  |  last_login_method: $lastLoginMethod
  |  fallback_login_method: $fallbackLoginMethod
  |  last_active_time: $lastActiveTime
  |]
  """.trimMargin()
    }

}
