/*
 * Holds effect nodes in a growable vector that starts with room for 16, and runActions passes each
 * node, with a LambdaWrapper built around the given position, to b4_2.h in index order.
 */
package app.effects

import com.google.android.gms.internal.measurement.b4_2
import androidx.compose.runtime.collection.MutableVector
import a2.PositionResult

class ActionQueue : Stage {
    val actions = MutableVector(arrayOfNulls<EffectNode>(16))
    suspend fun runActions(position: PositionResult) {
        val nodes = actions.content
        // The size is read once, so nodes added while the loop runs are not visited in this pass.
        val count = actions.size
        for (i in 0 until count) {
            val node = nodes[i] as EffectNode
            val provider = LambdaWrapper(0, position)
            b4_2.h(node, provider)
        }
    }

}
