package drm

import java.io.Serializable

class KeyRotator {
    @JvmField var rotated: Boolean = false
    @JvmField var lastErrorCode: Int = 0
    @JvmField var attempts: Int = 0
    @JvmField var status: Int = 0
    @JvmField var cachedKey: Any? = null
    @JvmField var key: Serializable? = null

    // Allows one pending rotation at a time and at most five in total
    fun tryRotate(newKey: () -> String): Boolean {
        // Once rotated is set, further calls return false until it is cleared. Each rotation
        // counts toward the limit of five.
        if (!rotated && attempts < 5) {
            cachedKey = null
            key = newKey()
            rotated = true
            attempts++
            return true
        }
        return false
    }
}
