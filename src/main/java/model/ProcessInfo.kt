package model

/** One process of this app: its name, pid, importance and whether it is the calling process. */
data class ProcessInfo(
    val processName: String,
    val pid: Int,
    val importance: Int,
    val isCurrentProcess: Boolean,
)
