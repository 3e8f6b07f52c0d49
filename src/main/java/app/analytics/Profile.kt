/*
 * Pairs a numeric id with a ProfileKind; equality compares both.
 */
package app.analytics

data class Profile(
    val id: Long,
    val kind: ProfileKind,
)
