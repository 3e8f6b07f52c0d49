/*
 * For kind 0, fills an analytics map with the container count, the view hidden flag and the stage
 * id. For any other kind, passes its number, flag, mutable value and the input event to g and
 * returns g's result.
 */
package app.analytics

import app.input.InputEvent
import app.runtime.MutableValue
import com.stripe.android.uicore.elements.g

private class StageLambda(val number: Int, val kind: Int, val subject: Any?, val flag: Boolean) : (Any?) -> Any? {
    override fun invoke(ctx: Any?): Any? {
        when(this.kind){
            0 -> {
                val stage = this.subject as LoadStage
                val acc = ctx as MutableMap<String, Any>
                acc["n_container_count"] = number
                acc["b_view_hidden"] = flag
                acc["e_stage"] = stage.id
            }
            else ->{
                val state = this.subject as MutableValue
                val event = ctx as InputEvent
                return g(number, flag, state, event)
            }
        }
        return Unit
    }
}
