/*
 * The three NETWORK triggers share the wire string "network" and differ only in signal.
 */
package com.pelnetec.talnenia.drm

/** 校验触发来源。`wire` 为传输用字符串，`signal` 为可选的细分信号。 */
internal enum class ValidationTrigger(
    val wire: String,
    val signal: String? = null,
) {
    OPEN("open"),
    FOREGROUND("foreground"),
    NETWORK("network", signal = "validated"),
    NETWORK_FALLBACK("network", signal = "fallback"),
    NETWORK_DUE("network", signal = "due"),
}
