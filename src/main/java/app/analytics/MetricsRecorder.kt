package app.analytics

import app.util6.MultiTypeHolder
import com.pelnetec.talnenia.ui.reader.readium.SwitchTask
import kotlin.jvm.functions.Function1

/**
 * Writes reader metrics into an event map; [kind] 0 also adds the line decision fields.
 *
 * @property kind selects the lambda body below
 * @property metrics writes the common reader metrics
 * @property snapshotSource supplies the current reader snapshot
 */
class MetricsRecorder private constructor(
    @JvmField val kind: Int,
    @JvmField val metrics: MultiTypeHolder,
    @JvmField val snapshotSource: SwitchTask,
) : Function1<Any?, Any?> {
    /**
     * The two constructors differ only in parameter order: snapshot first selects kind 0, metrics
     * first selects kind 1.
     */
    constructor(snapshotSource: SwitchTask, metrics: MultiTypeHolder) : this(0, metrics, snapshotSource)
    constructor(metrics: MultiTypeHolder, snapshotSource: SwitchTask) : this(1, metrics, snapshotSource)

    @Suppress("CyclomaticComplexMethod", "LongMethod")
    override fun invoke(p1: Any?): Any? {
        @Suppress("UNCHECKED_CAST")
        val target = p1 as MutableMap<String, Any?>
        return when (kind) {
            0 -> {
                // The snapshot is fetched once, so the decision fields below come from the same
                // snapshot as the common metrics.
                val snapshot = snapshotSource.invoke() as ReaderSnapshot
                metrics.putReaderMetrics(target, snapshot)
                val d = snapshot.decision
                target.apply {
                    put("n_delta", d.deltaPx)
                    put("b_hard_line", d.isHardLine)
                }
                Unit
            }
            else -> {
                // Kind 1 writes only the common metrics, without the line decision fields.
                metrics.putReaderMetrics(target, snapshotSource.invoke() as ReaderSnapshot)
                Unit
            }
        }
    }
}
