package redeem

import kotlinx.serialization.Serializable

/**
 * What the server answers to a redeemed code: the titles of the books it added to the shelf and
 * of those it took off (a code that replaces an earlier one).
 */
@Serializable
class RedeemResult(
    val books: List<String> = emptyList(),
    val removedBooks: List<String> = emptyList(),
) {
    /** A redemption that brought no book in and took none out has nothing to confirm. */
    val isSuccess: Boolean
        get() = books.isNotEmpty() || removedBooks.isNotEmpty()
}
