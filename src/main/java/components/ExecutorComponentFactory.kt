/*
 * Creates a DataRow around an Executor that it fetches from the host by qualifier. The type picks
 * the qualifier: 0 is blocking, 1 is lightweight, 2 is background, and any other value gets the
 * UI-thread executor. The companion keeps one shared factory for each of these four types.
 */
package components

import app.analytics.SessionAuthHost
import coroutines.DataRow
import java.util.concurrent.Executor
import qualifiers.BackgroundQualifier
import qualifiers.BlockingQualifier
import qualifiers.LightweightQualifier
import qualifiers.UiThreadQualifier
import registry.EngineVoice
import registry.ObjectHolder

class ExecutorComponentFactory(val type: Int) : EngineVoice {
    override fun create(host: SessionAuthHost?): Any = when (type) {
        0 -> {
            // A null host throws NullPointerException, and a dependency that is not an Executor
            // throws ClassCastException.
            DataRow(host!!.getDependencyValue(ObjectHolder(BlockingQualifier::class.java, Executor::class.java)) as Executor)
        }
        1 -> {
            DataRow(host!!.getDependencyValue(ObjectHolder(LightweightQualifier::class.java, Executor::class.java)) as Executor)
        }
        2 -> {
            DataRow(host!!.getDependencyValue(ObjectHolder(BackgroundQualifier::class.java, Executor::class.java)) as Executor)
        }
        else -> {
            DataRow(host!!.getDependencyValue(ObjectHolder(UiThreadQualifier::class.java, Executor::class.java)) as Executor)
        }
    }

    companion object {
        @JvmField
        val blocking = ExecutorComponentFactory(0)

        @JvmField
        val lightweight = ExecutorComponentFactory(1)

        @JvmField
        val background = ExecutorComponentFactory(2)

        @JvmField
        val ui = ExecutorComponentFactory(3)
    }
}
