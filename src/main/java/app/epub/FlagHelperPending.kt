package app.epub

import android.app.Activity
import android.media.MediaMetadataRetriever
import android.os.ParcelFileDescriptor
import android.util.Log
import com.google.android.gms.internal.measurement.f7_2
import com.google.android.gms.internal.measurement.h7_2
import com.google.android.gms.internal.measurement.k9_2
import com.google.android.gms.internal.measurement.l9_2
import com.google.android.gms.internal.measurement.m9_2
import com.google.android.gms.internal.measurement.p8_2
import com.google.android.gms.internal.measurement.r8_2
import com.google.android.gms.internal.measurement.s8
import com.google.android.gms.internal.measurement.u8_2
import com.google.android.gms.internal.measurement.x7_2
import com.google.android.gms.internal.measurement.y7_2
import com.google.android.gms.internal.measurement.z7_2
import crypto.KeyPurpose
import encoding.EncodeOptions
import encoding.EncodeStrategy
import encoding.ResourceEncoder
import engine.Resource
import factory.InstanceFactory
import flags.FlagRegistry
import flags.FlagSupplier
import gif.GifDrawable
import gif.GifFrameLoader
import graphics.LinearGradient
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import keys.KeyAliasProvider
import prefs.AppPreferences
import prompts.UpgradePrompt
import proxy.ProxyOptions
import proxy.ProxyProvider
import screens.UpgradeScreen
import storage.SecureStorage
import supply.ValueSupplier
import upgrade.UpgradeCallback
import util.ByteBufferUtil
import video.MediaInitializer

/** Members of FlagHelper that nothing in the app calls; moved out unchanged: they need Play measurement's flag
 * internals, Glide's GIF encoder and classes that exist nowhere (the upgrade prompt, the instance factory). */
// Old header: class FlagHelper(@JvmField val kind: Int) : InstanceFactory, ValueSupplier, MediaInitializer, KeyAliasProvider, ProxyProvider, ResourceEncoder, FlagSupplier, UpgradeCallback {
private class FlagHelperPending(@JvmField val kind: Int) {

    /**
     * Both secondary constructors ignore their arguments and fix kind to 7 or 14.
     */
    constructor(options: ProxyOptions?) : this(7)

    constructor(purpose: KeyPurpose, aliasPrefix: String, storage: SecureStorage?) : this(14)


    /**
     * This returns a new KindHandler(7) whatever this instance's kind is.
     */
    fun create(): Any = KindHandler(7)

    /**
     * Each call returns a new, empty map that keeps insertion order.
     */
    fun supply(): Any = LinkedHashMap<Any?, Any?>()

    fun initialize(retriever: MediaMetadataRetriever, source: Any) {
        // source must be a ParcelFileDescriptor, or the cast throws.
        retriever.setDataSource((source as ParcelFileDescriptor).fileDescriptor)
    }

    fun encode(data: Any, file: File, options: EncodeOptions): Boolean {
        val drawable = (data as Resource).get() as GifDrawable
        return try {
            // The read-only view has its own position, so writing it leaves the decoder buffer's
            // position untouched.
            ByteBufferUtil.toFile((drawable.state.loader as GifFrameLoader).decoder.data.asReadOnlyBuffer(), file)
            true
        } catch (e: IOException) {
            if (Log.isLoggable("GifEncoder", Log.WARN)) {
                io.sentry.android.core.AppLog.warn("GifEncoder", "Failed to encode GIF drawable data", e)
            }
            false
        }
    }


    fun getDataSource(options: EncodeOptions): EncodeStrategy = EncodeStrategy.SOURCE

    fun forceUpgrade(force: Boolean) {
        // The flag is saved only when force is true. The prompt is still shown when force is
        // false, if a matching activity is alive.
        if (force) {
            val cache = AppPreferences.cache
            val preferences = PreferenceStore.current()
            preferences.editor.putBoolean("ForceUpgrade", true)
            preferences.save()
        }
        val reference = activityRef
        if (reference != null) {
            val activity = reference.get()
            // The prompt is shown only for activities of this type.
            if (activity != null && activity is androidx.fragment.app.p0_2) {
                val screen = UpgradeScreen.instance
                UpgradePrompt.show(activity, force)
            }
        }
    }


    /**
     * Each branch touches the registry and its provider before reading the value. A non-null cast
     * such as "as Long" throws when the value is null or of another type.
     */
    fun read(): Any? {
        return when (kind) {
            17 -> {
                val registered = FlagRegistry.flags
                f7_2.b.get()
                h7_2.e.b() as String?
            }
            18 -> {
                val registered = FlagRegistry.flags
                f7_2.b.get()
                h7_2.N.b() as String?
            }
            19 -> {
                val registered = FlagRegistry.flags
                f7_2.b.get()
                h7_2.Q.b() as Long
            }
            20 -> {
                val registered = FlagRegistry.flags
                f7_2.b.get()
                h7_2.F.b() as Long
            }
            21 -> {
                val registered = FlagRegistry.flags
                p8_2.b.get()
                r8_2.a.b() as Boolean
            }
            22 -> {
                val registered = FlagRegistry.flags
                f7_2.b.get()
                h7_2.d0.b() as Long
            }
            23 -> {
                val registered = FlagRegistry.flags
                f7_2.b.get()
                h7_2.k.b() as String?
            }
            24 -> {
                val registered = FlagRegistry.flags
                val supplier = x7_2.b.a.a as y7_2
                z7_2.b.b() as Boolean
            }
            25 -> {
                val registered = FlagRegistry.flags
                val supplier = k9_2.b.a.a as l9_2
                m9_2.a.b() as Boolean
            }
            else -> {
                val registered = FlagRegistry.flags
                s8.b.get()
                u8_2.d.b() as Boolean
            }
        }
    }
    companion object {
        // The instances with kinds 17 to 25 each map to their own branch of read(). Kind 26
        // reaches the final branch.
        @JvmField
        val stringSetting = FlagHelper(17)
        @JvmField
        val stringSettingAlt = FlagHelper(18)
        @JvmField
        val longSetting = FlagHelper(19)
        @JvmField
        val longSettingAlt = FlagHelper(20)
        @JvmField
        val booleanSetting = FlagHelper(21)
        @JvmField
        val longSettingB = FlagHelper(22)
        @JvmField
        val stringSettingB = FlagHelper(23)
        @JvmField
        val booleanSettingB = FlagHelper(24)
        @JvmField
        val booleanSettingC = FlagHelper(25)
        @JvmField
        val booleanSettingD = FlagHelper(26)

        // A weak reference lets the activity be collected. Callers must handle both a null
        // reference and a cleared one.
        @JvmField
        var activityRef: WeakReference<Activity>? = null


        // Bits 2 and 4 of mask select the default start (0) and end (infinity) y offsets;
        // each offset is packed as two float bits, x in the high word and y in the low word.
        @JvmStatic
        fun createGradientStops(
            stops: List<*>,
            y0: Float,
            y1: Float,
            mask: Int,
        ): LinearGradient {
            val startY = if ((mask and 2) != 0) 0.0f else y0
            val endY = if ((mask and 4) != 0) Float.POSITIVE_INFINITY else y1
            // Masking to 32 bits stops a negative y, whose sign bit is set, from sign-extending
            // into the x word. With mask 6, start is 0L and end's low word is 0x7f800000.
            val start = (0.0f.toRawBits().toLong() shl 32) or (startY.toRawBits().toLong() and 0xffffffffL)
            val end = (0.0f.toRawBits().toLong() shl 32) or (endY.toRawBits().toLong() and 0xffffffffL)
            return LinearGradient(start, end, stops)
        }

    }
}
