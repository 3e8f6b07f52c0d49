/*
 * Fetches a product's share channel configuration and accepts it only when its "system" channel
 * carries an https link with a host and no user info. Progress is recorded in the state holder the
 * caller passes in. It is set to REQUEST before the fetch and to EMPTY or URL afterwards, and
 * every rejection ends in IllegalArgumentException.
 */
package app.util9

import app.analytics.ShareCode
import entity.store.serializers.ChannelConfig
import entity.store.serializers.ProductType
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import java.net.URI
import java.net.URISyntaxException

internal object ShareUrlValidator {

    suspend operator fun invoke(
        shareProduct: ProductType?,
        shareState: Ref.ObjectRef<ShareCode>,
        fetcher: suspend (ProductType, Long) -> ChannelConfig?,
        shareId: Long
    ): ChannelConfig {
        // A null product throws before the state is touched, so the state keeps its previous
        // value.
        val product = shareProduct ?: throw IllegalArgumentException("share product type unavailable")
        shareState.element = ShareCode.REQUEST
        val response = fetcher(product, shareId)
        // Only the first channel named "system" counts. A null response or no such channel leaves
        // shareUrl null.
        val shareUrl = response?.channels?.firstOrNull { it.channel == "system" }?.url
        // Only https URLs with a host and without user info are accepted.
        val result = when {
            shareUrl.isNullOrBlank() -> ValidationResult.EMPTY
            else -> {
                val uri = try {
                    URI(shareUrl)
                } catch (e: URISyntaxException) {
                    null
                }
                when {
                    uri == null -> ValidationResult.INVALID
                    uri.scheme.equals("https", ignoreCase = true) && !uri.host.isNullOrEmpty() &&
                        uri.rawUserInfo == null -> ValidationResult.ACCEPTED
                    else -> ValidationResult.INVALID
                }
            }
        }
        // The state is set before the throw below, so callers see EMPTY or URL even when
        // validation fails.
        shareState.element = if (result == ValidationResult.EMPTY) ShareCode.EMPTY else ShareCode.URL
        if (result != ValidationResult.ACCEPTED) {
            throw IllegalArgumentException("invalid share URL")
        }
        // Throws CancellationException if the coroutine was cancelled during the fetch, so a
        // cancelled caller never receives the config.
        coroutineContext.ensureActive()
        // An accepted URL can only come from a non-null response, so this elvis only satisfies the
        // type.
        return response ?: throw IllegalArgumentException("Required value was null.")
    }
}
