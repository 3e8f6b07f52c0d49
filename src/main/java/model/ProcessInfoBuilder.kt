package model

/** Builds a [ProcessInfo]; the process name must be set before [build]. */
class ProcessInfoBuilder {
    var processName: String? = null
    var pid: Int = 0
    var importance: Int = 0
    var isCurrentProcess: Boolean = false

    fun build(): ProcessInfo = ProcessInfo(
        processName = processName ?: throw IllegalStateException("Missing required property: processName"),
        pid = pid,
        importance = importance,
        isCurrentProcess = isCurrentProcess,
    )
}
