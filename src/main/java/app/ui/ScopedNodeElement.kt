/*
 * A Compose modifier element that creates a DownloadSession node and copies scope, source and
 * options into it, both on creation and on every update.
 */
package app.ui

import app.callbacks.DispatchLambda
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.ui.node.ModifierNodeElement

/**
 * As a data class, its equality covers the three fields, which Compose uses to decide whether
 * update runs.
 */
internal data class ScopedNodeElement<T>(
    val scope: AuthLogoutResponse<T>,
    val source: DispatchLambda<Unit>,
    val options: Orientation
) : ModifierNodeElement<DownloadSession<T>>() {

    override fun create(): DownloadSession<T> = DownloadSession<T>().apply {
        this@apply.scope = this@ScopedNodeElement.scope
        this@apply.source = this@ScopedNodeElement.source
        this@apply.options = this@ScopedNodeElement.options
    }

    override fun update(node: DownloadSession<T>) {
        node.scope = scope
        node.source = source
        node.options = options
    }
}
