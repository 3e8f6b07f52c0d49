package app.qrlogin

/**
 * Turns a camera preview frame (NV21, luma plane first) into an upright luma frame for decoding.
 */
object CardLayout {
    /**
     * Keeps the width x height luma plane of [data] and turns it clockwise by [rotation] degrees
     * (0, 90, 180 or 270) with the first commit's [rotateNv21Frame]; at 90 and 270 the returned
     * width and height are swapped.
     */
    @JvmStatic
    fun toLumaFrame(data: ByteArray, width: Int, height: Int, rotation: Int): QrLumaFrame =
        rotateNv21Frame(data, width, height, rotation)
}
