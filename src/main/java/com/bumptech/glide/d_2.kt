/*
 * Four independent static helpers with no shared state: random cipher-block bytes, two integer
 * lookup tables and a preset dialog builder.
 */
package com.bumptech.glide

import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import dialog.AlertDialogBuilder
import java.security.SecureRandom
import javax.crypto.Cipher

abstract class d_2 {

    companion object {
        @JvmStatic
        fun createInitVector(cipher: Cipher, s1: String?): ByteArray {
            // Returns cipher.blockSize fresh SecureRandom bytes per call; a 16-byte block gives 16
            // bytes.
            val random = SecureRandom()
            val blockSize = cipher.blockSize
            val iv = ByteArray(blockSize)
            random.nextBytes(iv)
            return iv
        }

        @JvmStatic
        fun indexOfType(i1: Int): Int {
            // Maps a single-bit flag to its bit position, e.g. 8 gives 3; zero, multi-bit values
            // or anything above 512 throw.
            return when (i1) {
                1 -> 0
                2 -> 1
                4 -> 2
                8 -> 3
                16 -> 4
                32 -> 5
                64 -> 6
                128 -> 7
                256 -> 8
                512 -> 9
                else -> throw IllegalArgumentException("type needs to be >= FIRST and <= LAST, type=$i1")
            }
        }

        @JvmStatic
        fun createDefaultOptions(context: Context): AlertDialogBuilder {
            // Yields a cancelable, centered dialog that fills the window both ways and closes on
            // an outside touch.
            val alertDialogBuilder = AlertDialogBuilder()
            alertDialogBuilder.context = context
            alertDialogBuilder.cancelable = true
            alertDialogBuilder.dismissOnOutside = true
            alertDialogBuilder.gravity = Gravity.CENTER
            alertDialogBuilder.offset = 50
            alertDialogBuilder.width = WindowManager.LayoutParams.MATCH_PARENT
            alertDialogBuilder.height = WindowManager.LayoutParams.MATCH_PARENT
            alertDialogBuilder.color = -1
            return alertDialogBuilder
        }

        @JvmStatic
        fun mapIndex(i1: Int): Int {
            // Shifts 0 to 4 up by one, e.g. 2 gives 3; any other input returns 0 instead of
            // throwing.
            return when (i1) {
                0 -> 1
                1 -> 2
                2 -> 3
                3 -> 4
                4 -> 5
                else -> 0
            }
        }
    }
}
