/*
 * Builds the capsule's packed s3.k_2 position by running xAnim through b4_2.k with minX and maxX,
 * and yAnim through it with minY and maxY.
 */
package app.tts2

import com.google.android.gms.internal.measurement.b4_2

class CapsuleOffset(
    val minX: Float,
    val maxX: Float,
    val minY: Float,
    val maxY: Float,
    val xAnim: g1.a1_2,
    val yAnim: g1.a1_2,
) : (s3.c_2) -> s3.k_2 {
    /**
     * Masking the y half with 0xffffffff stops a negative y from sign-filling the x bits.
     */
    override fun invoke(offset: s3.c_2): s3.k_2 {
        // x in the high 32 bits, y in the low 32 bits
        val packed = (nt.a_2.E(b4_2.k((xAnim as g1.i1_2).p(), minX, maxX)).toLong() shl 32) or
            (nt.a_2.E(b4_2.k((yAnim as g1.i1_2).p(), minY, maxY)).toLong() and 0xffffffffL)
        return s3.k_2(packed)
    }
}
