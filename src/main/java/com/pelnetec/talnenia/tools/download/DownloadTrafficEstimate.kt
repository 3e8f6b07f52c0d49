/*
 * Holds the count of files with and without a known size, plus their known total bytes, and
 * formats that total in mebibytes for display; equality and hashing cover all three values.
 */
package com.pelnetec.talnenia.tools.download

import java.math.BigDecimal
import java.math.BigInteger
import java.math.RoundingMode

internal class DownloadTrafficEstimate(
    val knownFiles: Int,
    val unknownFiles: Int,
    val knownBytes: Long,
) {
    /**
     * Rounds up to one decimal, then drops trailing zeros: 1 byte gives 0.1, 1572864 gives 1.5,
     * and 10485760 gives 10.0, which is stripped to 1E+1 and printed as 10 by toPlainString; zero
     * prints as 0.
     */
    fun formatKnownBytesMb(): String =
        knownBytes.toBigDecimal()
            .divide(MEGABYTE, 1, RoundingMode.CEILING)
            .let { if (it.signum() == 0) BigDecimal(BigInteger.ZERO, 0) else it.stripTrailingZeros() }
            .toPlainString()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DownloadTrafficEstimate) return false
        if (knownBytes != other.knownBytes) return false
        if (knownFiles != other.knownFiles) return false
        return unknownFiles == other.unknownFiles
    }

    override fun hashCode(): Int {
        var result = knownBytes.hashCode()
        result = result * 31 + knownFiles.hashCode()
        return result * 31 + unknownFiles.hashCode()
    }

    override fun toString(): String =
        "DownloadTrafficEstimate(knownBytes=$knownBytes, knownFiles=$knownFiles, unknownFiles=$unknownFiles)"

    private companion object {
        private val MEGABYTE: BigDecimal = BigDecimal.valueOf(1024L * 1024L)
    }
}
