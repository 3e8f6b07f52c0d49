/*
 * Method and path pair, compared by value inside endpoint sets.
 */
package app.cysatia

data class NetworkLogEndpoint(
    val method: String,
    val path: String,
)
