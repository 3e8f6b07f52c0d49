package components

/** Signs of debugging or hooking frameworks seen in the running process. */
data class HookSignals(
    val debuggerOrTracer: Boolean,
    val suspiciousMaps: Boolean,
    val suspiciousRuntimeClass: Boolean,
    val suspiciousThread: Boolean,
) {
    /** True when any signal was seen. */
    val any: Boolean
        get() = debuggerOrTracer || suspiciousMaps || suspiciousRuntimeClass || suspiciousThread
}
