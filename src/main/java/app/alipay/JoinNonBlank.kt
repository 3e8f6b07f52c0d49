package app.alipay

/**
 * The given texts that are neither null nor blank, joined with a space; "" when none is left.
 */
fun joinNonBlank(vararg parts: String?): String =
    parts.filter { !it.isNullOrBlank() }.joinToString(" ")
