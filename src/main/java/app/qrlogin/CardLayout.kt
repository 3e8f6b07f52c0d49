package app.qrlogin

/**
 * Turns a camera preview frame (NV21, luma plane first) into an upright luma frame for decoding.
 */
object CardLayout {
    /**
     * Keeps the width x height luma plane of [data] and turns it clockwise by [rotation] degrees
     * (0, 90, 180 or 270); at 90 and 270 the returned width and height are swapped.
     */
    @JvmStatic
    fun toLumaFrame(data: ByteArray, width: Int, height: Int, rotation: Int): QrLumaFrame {
        val degrees = ((rotation % 360) + 360) % 360
        if (degrees == 0) return QrLumaFrame(data.copyOf(width * height), width, height)
        val out = ByteArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                val value = data[y * width + x]
                when (degrees) {
                    90 -> out[x * height + (height - 1 - y)] = value
                    180 -> out[(height - 1 - y) * width + (width - 1 - x)] = value
                    else -> out[(width - 1 - x) * height + y] = value
                }
            }
        }
        return if (degrees == 180) QrLumaFrame(out, width, height) else QrLumaFrame(out, height, width)
    }
}
