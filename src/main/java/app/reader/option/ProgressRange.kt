/*
 * Holds a mode, maximum and progress, printed as Range(...).
 */
package app.reader.option

data class ProgressRange(val mode: QueueRecordFactory, val max: Int, val progress: Int) {

    override fun toString(): String = "Range(mode=$mode, max=$max, progress=$progress)"
}
