/*
 * Both functions pass a token to the gateway and return its untyped result.
 */
package app.sync3

internal object TrialTokenJob {

    suspend fun redeemCode(service: BookGateway, token: String): Any = service.redeemCode(token)

    suspend fun fetchRemote(service: BookGateway, token: String): Any = service.remote.r(token)
}
