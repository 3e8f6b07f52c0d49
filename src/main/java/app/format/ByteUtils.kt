package app.format

object ByteUtils {
    /**
     * The approximate price line of the checkout screen, in the form AppUtil uses for the shelf:
     * "(" + label + symbol + amount with two decimals + ")", e.g. "(about ¥12.50)".
     */
    @JvmStatic
    fun formatApprox(amount: Float, label: String, symbol: String): String =
        "($label$symbol${String.format("%.2f", amount)})"
}
