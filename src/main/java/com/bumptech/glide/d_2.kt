package com.bumptech.glide

import android.content.Context
import app.entity.ApiException
import app.entity.AuthError
import auth.ErrorCode
import auth.SignatureResult
import await.DispatchingFunction2
import callbacks.ScopedCallback
import concurrency.CoroutineDelays
import concurrency.TaskRunner
import dialog.AlertDialogBuilder
import app.login.DispatchingFunction
import font.FontWeight
import app.time.format.FormatBuilder
import format.FormatBuilderImpl
import formats.FormatValue
import formats.OptionalFormat
import insets.Insets
import java.security.SecureRandom
import javax.crypto.Cipher
import app.logging.EventLogger as Logger
import app.contact.AuthClient
import nativeauth.NativeErrors
import app.layout.AbsolutePaddingValues
import platform.UiLocals
import runtime.Composer2
import unit.Density
import androidx.compose.ui.unit.LayoutDirection

abstract class d_2 {

    companion object {
        @JvmStatic
        fun createInitVector(cipher: Cipher, s1: String?): ByteArray {
            val random = SecureRandom()
            // The IV length equals the cipher's block size, with fresh random bytes on every call.
            // A block size of 0 gives an empty array.
            val blockSize = cipher.blockSize
            val iv = ByteArray(blockSize)
            random.nextBytes(iv)
            return iv
        }

        @JvmStatic
        fun computeRectInDp(a2: Insets, t: Composer2): AbsolutePaddingValues {
            val density: Density = t.consume(UiLocals.LocalDensity) as Density
            val layoutDirection: LayoutDirection = t.consume(UiLocals.LocalLayoutDirection) as LayoutDirection
            // Left and right depend on layoutDirection, so the result is absolute padding in dp.
            val f1 = density.toDp(a2.getTop(density))
            val f2 = density.toDp(a2.getLeft(density, layoutDirection))
            val f4 = density.toDp(a2.getBottom(density))
            val f5 = density.toDp(a2.getRight(density, layoutDirection))
            return AbsolutePaddingValues(f1, f2, f4, f5)
        }

        @JvmStatic
        suspend fun withTimeoutOrCancel(r: TaskRunner?, function: (Any) -> Unit): Any? {
            // The job is cancelled in finally on every exit, including timeout, failure and the
            // early cancellation throw.
            val job = CoroutineDelays.newJob()
            try {
                // Checked before function runs, so nothing is started for an already cancelled
                // runner.
                if (r != null && r.isCancelled) {
                    throw ApiException(NativeErrors.create(ErrorCode.AppCancelled, ""))
                }
                function.invoke(DispatchingFunction(28, job))
                val block = DispatchingFunction2(r, job, null, 28)
                // 60000 ms is a 60-second limit on the whole wait.
                return CoroutineDelays.withTimeout(60000L, block)
            } finally {
                job.cancel(null)
            }
        }

        @JvmStatic
        fun encodeChar(o: FormatBuilder, c1: Char) {
            o.appendLiteral(c1.toString())
        }

        @JvmStatic
        fun getFlagsValue(s1: FontWeight, i1: Int): Int {
            // Flags combine as bits: bold 1, italic 2, both 3. Bold means any weight at or above
            // BOLD, and italic only i1 == 1.
            val bold = s1.compareTo(FontWeight.BOLD) >= 0
            val italic = i1 == 1
            if (italic && bold) {
                return 3
            }
            if (bold) {
                return 1
            }
            if (italic) {
                return 2
            }
            return 0
        }

        @JvmStatic
        fun indexOfType(i1: Int): Int {
            // Maps a single-bit type to its bit index, e.g. 64 gives 6. Combined values such as 3,
            // and anything above 512, throw.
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
        fun encodeNamedValue(o: FormatBuilder, s1: String, function: (FormatBuilderImpl) -> Unit) {
            if (o !is FormatBuilderImpl) {
                throw IllegalStateException("impossible")
            }
            val b: FormatBuilderImpl = o
            val formats = b.formats
            val builder = b.newBuilder()
            function.invoke(builder)
            val builderFormats = builder.formats
            val value = FormatValue(builderFormats.items)
            formats.add(OptionalFormat(s1, value))
        }

        @JvmStatic
        suspend fun awaitNativeSignature(a2: AuthClient, b1: String, s1: String, w: AuthError, bs: ByteArray): SignatureResult {
            try {
                // A null runner skips the pre-start cancellation check.
                return withTimeoutOrCancel(null, ScopedCallback(a2, b1, s1, w, bs)) as SignatureResult
            } finally {
                // Release is always attempted. Its failure is only logged by exception class name,
                // so the signing result or the original exception still propagates.
                val error = runCatching { a2.release(b1) }.exceptionOrNull()
                if (error != null) {
                    Logger.warn("\u539f\u751f\u7b7e\u540d\u6e05\u7406\u5931\u8d25 type=" + error::class.simpleName, "AuthNativeAwait")
                }
            }
        }

        @JvmStatic
        fun createDefaultOptions(context: Context): AlertDialogBuilder {
            val alertDialogBuilder = AlertDialogBuilder()
            alertDialogBuilder.context = context
            alertDialogBuilder.cancelable = true
            alertDialogBuilder.dismissOnOutside = true
            alertDialogBuilder.gravity = 17
            alertDialogBuilder.offset = 50
            alertDialogBuilder.width = -1
            alertDialogBuilder.height = -1
            alertDialogBuilder.color = -1
            return alertDialogBuilder
        }

        @JvmStatic
        fun mapIndex(i1: Int): Int {
            // Shifts 0..4 up to 1..5. Every other input, including negatives, maps to 0.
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
