package app.reader.coroutine

import callbacks.DownloadStore
import androidx.compose.ui.node.ModifierNodeElement

/**
 * [ModifierNodeElement] element which binds a [DownloadStore] to a [SourceNode].
 */
internal class SourceElement internal constructor(
    val source: DownloadStore,
) : ModifierNodeElement<SourceNode>() {
    /** Creates a new [SourceNode] belonging to the [SourceElement]. */
    override fun create(): SourceNode {
        return SourceNode(source)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SourceElement) return false
        // Identity comparison: a different store instance always triggers update, even if it holds
        // equal data.
        return source === other.source
    }

    override fun hashCode(): Int = source.hashCode()

    /** Updates an existing [SourceNode] belonging to this [SourceElement]. */
    override fun update(node: SourceNode) {
        // The existing node is kept and only its source is swapped, instead of creating a new
        // node.
        node.source = source
    }
}
