package app.qrlogin

/**
 * Luma bytes of one frame together with its dimensions.
 *
 * @property bytes Luminance bytes of the frame.
 * @property width Frame width.
 * @property height Frame height.
 */
data class QrLumaFrame(
  val bytes: ByteArray,
  val width: Int,
  val height: Int,
)
