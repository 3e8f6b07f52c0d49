/*
 * Identifies an owner by user id and a generation number, with equality comparing both.
 */
package speech

data class OwnerIdentity(val userId: String, val generation: Long) {
    override fun toString(): String = "OwnerIdentity(userId=$userId, generation=$generation)"
}
