package app.entity

/**
 * 账号条目分组。
 */
class EntryGroup(
    val entries: List<NativeSsoEntry> = emptyList(),
    val owner: AuthError? = null
)
