/*
 * Wraps a provider event as the cause of an asset read failure and exposes it through a `cause`
 * property typed as `ResultError`.
 */
package app.asset

import app.provider.ProviderEvent
import app.result.ResultError

class AssetReadException(cause: ProviderEvent) : AssetException(
    "An error occurred while trying to read asset.",
    cause
) {
    override val cause: ResultError = cause
}
