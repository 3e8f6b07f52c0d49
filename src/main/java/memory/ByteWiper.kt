package memory

import java.util.Arrays

/** Overwrites sensitive byte arrays (keys, plaintext, associated data) once they are no longer needed. */
object ByteWiper {
    @JvmStatic
    fun wipe(bytes: ByteArray?) {
        if (bytes != null) {
            Arrays.fill(bytes, 0.toByte())
        }
    }
}
