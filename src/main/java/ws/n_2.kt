package ws

/**
 * Byte-array helpers of the DRM code: wiping key material and copying blocks.
 */
object n_2 {
    /**
     * Overwrites every byte of [bytes] with zero, so key material does not outlive its use.
     */
    @JvmStatic
    fun Z(bytes: ByteArray) {
        bytes.fill(0)
    }

    /**
     * Copies [source] from [startIndex] until [endIndex] into [destination] at [destinationOffset].
     */
    @JvmStatic
    fun M(destinationOffset: Int, startIndex: Int, endIndex: Int, source: ByteArray, destination: ByteArray): ByteArray =
        source.copyInto(destination, destinationOffset, startIndex, endIndex)
}
