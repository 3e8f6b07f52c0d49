/*
 * Groups stateless helpers in one companion object, each marked @JvmStatic so Java callers can
 * reach them without an instance. The helpers cover kotlinx.serialization serializer lookup and
 * construction, Gson JSON parsing, index and range checks, coroutine channel creation from a
 * capacity code, credential exception mapping, theme attribute reading, network queries, a Compose
 * search bar and keyword highlighting. The serializer helpers work together: serializersForTypes
 * resolves one serializer per type argument, and createSerializer combines that list with a class
 * into a collection, map, tuple or array serializer. The network helpers read the global
 * APP.context, which must already be set.
 */
package app.util

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.widget.TextView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModel
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.base.APP
import java.io.IOException
import java.io.StringReader
import java.lang.reflect.Constructor
import java.net.URI
import java.util.Locale
import kotlin.reflect.KClass
import kotlin.reflect.KClassifier
import kotlin.reflect.KType
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.serialization.KSerializer
import kotlinx.serialization.modules.SerializersModule
import search.SearchTextMatcher
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.TintTypedArray
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialCustomException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.GetCredentialInterruptedException
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException
import androidx.credentials.exceptions.GetCredentialUnknownException
import androidx.credentials.exceptions.GetCredentialUnsupportedException
import androidx.credentials.exceptions.NoCredentialException
import androidx.credentials.exceptions.publickeycredential.GetPublicKeyCredentialDomException
import androidx.credentials.internal.FrameworkClassParsingException
import com.google.common.base.Strings
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import com.google.gson.internal.Streams
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.MalformedJsonException
import kotlin.reflect.jvm.internal.impl.load.kotlin.MemberSignature
import kotlin.reflect.jvm.internal.impl.load.kotlin.MemberSignature.Companion as MemberSignatures
import kotlin.reflect.jvm.internal.impl.metadata.jvm.deserialization.JvmMemberSignature
import kotlinx.coroutines.channels.BufferedChannel
import kotlinx.coroutines.channels.ConflatedBufferedChannel
import kotlinx.serialization.internal.ArrayListSerializer
import kotlinx.serialization.internal.HashMapSerializer
import kotlinx.serialization.internal.HashSetSerializer
import kotlinx.serialization.internal.LinkedHashMapSerializer
import kotlinx.serialization.internal.LinkedHashSetSerializer
import kotlinx.serialization.internal.MapEntrySerializer
import kotlinx.serialization.internal.PairSerializer
import kotlinx.serialization.internal.ReferenceArraySerializer
import kotlinx.serialization.internal.TripleSerializer
import kotlinx.serialization.internal.builtinSerializerOrNull
import kotlinx.serialization.internal.compiledSerializerImpl
import kotlinx.serialization.internal.constructSerializerForGivenTypeArgs
import kotlinx.serialization.internal.kclass
import kotlinx.serialization.internal.serializerNotRegistered
import kotlinx.serialization.serializerOrNull
import ui.ComposeTags
import text.ChineseTextNormalizer

/**
 * Subclasses must implement process; all other members live in the companion and need no instance.
 */
abstract class AppUtils {

    companion object {

        /**
         * Delegates to serializerOrNull, and on null calls serializerNotRegistered, which throws
         * instead of returning.
         */
        @JvmStatic
        fun serializerOrThrow(type: KClass<*>): KSerializer<*> =
            serializerOrNull(type) ?: type.serializerNotRegistered()

        /**
         * Tries the class's compiled serializer first and then the library's built-in ones;
         * returns null when neither exists.
         */
        @JvmStatic
        fun serializerOrNull(type: KClass<*>): KSerializer<*>? =
            type.compiledSerializerImpl()
                ?: type.builtinSerializerOrNull()

        /**
         * Builds one serializer per type argument, in argument order; an empty list yields an
         * empty ArrayList. When nonNullableType is true, each argument goes through
         * serializerForType, which throws for an unresolvable type. Otherwise the module lookup is
         * used, and the first unresolvable argument makes the whole call return null. Example:
         * arguments [Int, String] give a list of two serializers in that order.
         */
        @JvmStatic
        fun serializersForTypes(
            serializer: SerializersModule,
            typeArguments: List<KType>,
            nonNullableType: Boolean,
        ): ArrayList<KSerializer<Any?>>? {
            val result = ArrayList<KSerializer<Any?>>()
            if (nonNullableType) {
                typeArguments.mapTo(result) { serializerForType(serializer, it) }
            } else {
                typeArguments.mapTo(result) {
                    // This return is non-local: it leaves serializersForTypes itself and discards
                    // the serializers collected so far.
                    serializer.serializerOrNull(it) ?: return null
                }
            }
            return result
        }

        /**
         * Formats the throwable as "Outer.Inner: message" followed by its stack frames, then
         * appends each cause recursively, so the outermost exception comes first. A null message
         * leaves nothing after the colon.
         */
        @JvmStatic
        fun describeThrowable(e: Throwable): String {
            // The first two frames are dropped, so a trace with two or fewer frames adds only an
            // empty line. Re-splitting with lineSequence gives every frame line the four-space
            // indent.
            val description = "${getNestedSimpleName(e.javaClass)}: ${e.message ?: ""}" + "\n" +
                    e.stackTrace.drop(2).joinToString("\n")
                        .lineSequence().map { "    $it" }.joinToString("\n")
            return e.cause?.let { cause -> description + "\n" + describeThrowable(cause) } ?: description
        }

        /**
         * Maps a credential error type string to a typed exception. Exact matches are checked
         * first, then the public-key DOM prefix. Any other string becomes a
         * GetCredentialCustomException that keeps the type.
         */
        @JvmStatic
        fun createGetCredentialException(message: CharSequence?, type: String): GetCredentialException {
            when (type) {
                "android.credentials.GetCredentialException.TYPE_UNKNOWN" -> return GetCredentialUnknownException(message)
                "androidx.credentials.TYPE_GET_CREDENTIAL_UNSUPPORTED_EXCEPTION" -> return GetCredentialUnsupportedException(message)
                "android.credentials.GetCredentialException.TYPE_INTERRUPTED" -> return GetCredentialInterruptedException(message)
                "android.credentials.GetCredentialException.TYPE_USER_CANCELED" -> return GetCredentialCancellationException(message)
                "android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL" -> return NoCredentialException(message)
                "androidx.credentials.TYPE_GET_CREDENTIAL_PROVIDER_CONFIGURATION_EXCEPTION" -> return GetCredentialProviderConfigurationException(message)
            }
            // For the DOM prefix, createFrom parses the type. If it throws
            // FrameworkClassParsingException, the result falls back to a custom exception with the
            // same type and the message as a String.
            if (type.startsWith("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION")) {
                val messageString = message?.toString()
                return try {
                    if (!type.startsWith("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION")) {
                        throw FrameworkClassParsingException()
                    }
                    GetPublicKeyCredentialDomException.createFrom(type, messageString)
                } catch (e: FrameworkClassParsingException) {
                    GetCredentialCustomException(type, messageString)
                }
            }
            return GetCredentialCustomException(type, message)
        }

        /**
         * Returns silently when 0 <= index < size; otherwise it throws IndexOutOfBoundsException.
         * Example: index 3 with size 3 gives "index (3) must be less than size (3)". Any negative
         * index gets the "must not be negative" message whatever the size. A valid-looking index
         * with a negative size throws IllegalArgumentException instead. With size 0, every index
         * fails.
         */
        @JvmStatic
        fun checkElementIndex(index: Int, size: Int) {
            if (index >= 0 && index < size) {
                return
            }
            val message: String
            if (index >= 0) {
                if (size < 0) {
                    throw IllegalArgumentException("negative size: $size")
                }
                message = Strings.lenientFormat("%s (%s) must be less than size (%s)", "index", index, size)
            } else {
                message = Strings.lenientFormat("%s (%s) must not be negative", "index", index)
            }
            throw IndexOutOfBoundsException(message)
        }

        /**
         * Accepts 0 <= from <= to <= max. The message names the start index if it lies outside
         * 0..max, otherwise the end index if that lies outside, and otherwise the inverted order.
         * Example: from 2, to 1, max 5 gives "end index (1) must not be less than start index
         * (2)". From 0, to 7, max 5 gives "end index (7) must not be greater than size (5)".
         */
        @JvmStatic
        fun rangeCheck(from: Int, to: Int, max: Int) {
            if (from < 0 || to < from || to > max) {
                throw IndexOutOfBoundsException(
                    if (from >= 0 && from <= max) {
                        if (to >= 0 && to <= max) {
                            Strings.lenientFormat("end index (%s) must not be less than start index (%s)", to, from)
                        } else {
                            badPositionIndex(to, max, "end index")
                        }
                    } else {
                        badPositionIndex(from, max, "start index")
                    }
                )
            }
        }

        /**
         * Returns the message text rather than throwing, so rangeCheck can wrap it. A position may
         * equal size, so only values above size are reported. A negative size throws
         * IllegalArgumentException.
         */
        @JvmStatic
        fun badPositionIndex(index: Int, size: Int, desc: String): String {
            if (index < 0) {
                return Strings.lenientFormat("%s (%s) must not be negative", desc, index)
            }
            if (size < 0) {
                throw IllegalArgumentException("negative size: $size")
            }
            return Strings.lenientFormat("%s (%s) must not be greater than size (%s)", desc, index, size)
        }

        // Capacity -2 is buffered, -1 conflated, 0 rendezvous and Int.MAX_VALUE unlimited.
        @JvmStatic
        fun <E> createChannel(
            capacity: Int = 0,
            onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND,
        ): Channel<E> =
            when (capacity) {
                -2 -> if (onBufferOverflow == BufferOverflow.SUSPEND) {
                    // Buffered mode with SUSPEND takes the library's default buffer capacity.
                    BufferedChannel(Channel.CHANNEL_DEFAULT_CAPACITY)
                } else {
                    // Buffered mode with a dropping policy becomes a one-element buffer that
                    // applies that policy.
                    ConflatedBufferedChannel(1, onBufferOverflow)
                }

                -1 -> {
                    // Conflated mode accepts only the default SUSPEND policy. It always keeps the
                    // newest element by dropping the oldest.
                    if (onBufferOverflow != BufferOverflow.SUSPEND) {
                        throw IllegalArgumentException("CONFLATED capacity cannot be used with non-default onBufferOverflow")
                    }
                    ConflatedBufferedChannel(1, BufferOverflow.DROP_OLDEST)
                }

                // Rendezvous with SUSPEND has no buffer, so a sender waits for a receiver.
                0 -> if (onBufferOverflow == BufferOverflow.SUSPEND) {
                    BufferedChannel(0)
                } else {
                    // With a dropping policy, a rendezvous becomes a one-element buffer so the
                    // policy has an element to drop.
                    ConflatedBufferedChannel(1, onBufferOverflow)
                }

                // An unlimited buffer never overflows, so onBufferOverflow is ignored here.
                Int.MAX_VALUE -> BufferedChannel(Int.MAX_VALUE)

                else -> if (onBufferOverflow == BufferOverflow.SUSPEND) {
                    BufferedChannel(capacity)
                } else {
                    // Other capacities apply the given policy once that many elements are
                    // buffered; with SUSPEND, senders wait instead.
                    ConflatedBufferedChannel(capacity, onBufferOverflow)
                }
            }

        /**
         * Draws a non-editable search field that runs onClick when tapped anywhere inside it. The
         * outer box fills the width, is at least 48dp in each dimension and has 8dp vertical
         * padding. Inside it, a pill-shaped row at least 32dp tall holds the icon and hint text.
         */
        @Composable
        @JvmStatic
        fun SearchBar(onClick: () -> Unit, modifier: Modifier, onTextChange: (() -> String)?) {
            // The hex literals apply only when the current theme lacks the attribute; each color
            // is remembered per attribute and theme.
            val backgroundColor = rememberThemeColor(Color(0xFFF1F2F3), R.attr.theme_wd_bg_gray100)
            val iconColor = rememberThemeColor(Color(0xFF7C818C), R.attr.theme_wd_icon_secondary)
            val textColor = rememberThemeColor(Color(0xFF585C66), R.attr.theme_wd_text_secondary)
            val boxModifier = modifier
                .fillMaxWidth()
                .defaultMinSize(minWidth = 48.dp, minHeight = 48.dp)
            // Starts empty so that, when onTextChange is null, then() leaves the chain unchanged.
            var extraModifier: Modifier = Modifier
            if (onTextChange != null) {
                extraModifier = ComposeTags.attach(extraModifier, onTextChange)
            }
            // Passing indication = null turns off the press ripple, and remembering the
            // interaction source keeps it the same across recompositions.
            Box(
                modifier = boxModifier
                    .then(extraModifier)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = { onClick() },
                    )
                    .padding(vertical = 8.dp),
                contentAlignment = Alignment.Center,
            ) {
                // A 1000dp corner radius is larger than half of any realistic height, so both ends
                // come out fully round.
                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .heightIn(min = 32.dp)
                        .clip(RoundedCornerShape(1000.dp))
                        .background(backgroundColor)
                        .padding(horizontal = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The icon is decorative (no content description) and tinted with the theme's
                    // secondary icon color.
                    Image(
                        painter = painterResource(R.drawable.ic_search),
                        contentDescription = null,
                        modifier = Modifier.size(17.dp),
                        colorFilter = ColorFilter.tint(iconColor),
                    )
                    Spacer(modifier = Modifier.width(6.dp))
                    // weight(1f) gives the hint whatever width remains after the 17dp icon and the
                    // 6dp spacer; long hints end in an ellipsis on one line.
                    Text(
                        text = stringResource(R.string.search_hint),
                        modifier = Modifier.weight(1f),
                        color = textColor,
                        fontSize = 13.sp,
                        lineHeight = 16.sp,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1,
                    )
                }
            }
        }

        /**
         * Check if any of the specified packages are installed on the device
         * @param context Android context
         * @param packages List of package names to check
         * @return true if at least one package is installed, false otherwise
         */
        @JvmStatic
        fun isAnyPackageInstalled(context: Context?, packages: ArrayList<String>): Boolean {
            // A null context cannot reach a PackageManager, so the answer is false.
            if (context == null) return false
            val packageManager = context.packageManager
            var installed = false
            // Every package is queried, and any hit sets the flag. getPackageInfo throws
            // NameNotFoundException for a missing package, and that exception is ignored here. An
            // empty list returns false.
            for (packageName in packages) {
                try {
                    packageManager.getPackageInfo(packageName, 0)
                    installed = true
                } catch (e: PackageManager.NameNotFoundException) {
                }
            }
            return installed
        }

        /**
         * Example: for Rect(0f, 0f, 10f, 10f), the point (10f, 10f) counts as inside, and (10.1f,
         * 5f) does not.
         */
        @JvmStatic
        fun rectContains(rect: androidx.compose.ui.geometry.Rect, x: Float, y: Float): Boolean {
            // x must lie between left and right and y between top and bottom, with all four edges inclusive.
            return x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom
        }

        /**
         * Creates the ViewModel through its no-argument constructor by reflection. A missing
         * constructor, a non-public one, or an abstract class all become RuntimeException naming
         * the class. An exception thrown inside the constructor surfaces as
         * InvocationTargetException, and a class that is not a ViewModel fails the cast.
         */
        @JvmStatic
        fun createViewModel(modelClass: Class<*>): ViewModel {
            val constructor: Constructor<*>
            try {
                constructor = modelClass.getDeclaredConstructor()
            } catch (e: NoSuchMethodException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            }
            // getDeclaredConstructor also returns private and protected constructors, so
            // visibility has to be checked separately.
            if (!java.lang.reflect.Modifier.isPublic(constructor.modifiers)) {
                throw RuntimeException("Cannot create an instance of $modelClass")
            }
            try {
                return constructor.newInstance() as ViewModel
            } catch (e: InstantiationException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: IllegalAccessException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            }
        }

        @JvmStatic
        fun maskCredentials(str: String): String {
            if (!str.contains("@")) return str

            // A leading '@' means the user part is empty, so the marker is simply prepended:
            // "@host" becomes "[Filtered]@host".
            if (str.startsWith("@")) {
                return "[Filtered]$str"
            }

            // Check if there's a userInfo component (contains ':')
            val hasUserInfo = str.substring(0, str.indexOf('@')).contains(":")

            // Example: "user:pass@host" becomes "[Filtered]:[Filtered]@host". Both halves are
            // masked, and everything from the '@' onward is kept.
            return if (hasUserInfo) {
                "[Filtered]:[Filtered]${str.substring(str.indexOf('@'))}"
            } else {
                "[Filtered]${str.substring(str.indexOf('@'))}"
            }
        }

        /**
         * Converts both JvmMemberSignature subtypes into MemberSignature from name and descriptor.
         * Any other subtype throws NoWhenBranchMatchedException, as an exhaustive when would.
         */
        @JvmStatic
        fun toJvmSignature(signature: JvmMemberSignature): MemberSignature {
            if (signature is JvmMemberSignature.Method) {
                return MemberSignatures.fromMethodNameAndDesc(signature.name, signature.desc)
            }
            if (signature !is JvmMemberSignature.Field) {
                throw NoWhenBranchMatchedException()
            }
            return MemberSignatures.fromFieldNameAndDesc(signature.name, signature.desc)
        }

        /**
         * When the attribute holds a resource id, the list is loaded through AppCompatResources.
         * An id of 0 (an inline color) or a null load falls back to the TintTypedArray's own
         * lookup.
         */
        @JvmStatic
        fun getThemeColorStateList(context: Context, typedArray: TintTypedArray, attr: Int): ColorStateList? {
            val wrapped = typedArray.wrappedTypeArray
            if (wrapped.hasValue(attr)) {
                val resId = wrapped.getResourceId(attr, 0)
                if (resId != 0) {
                    val list = AppCompatResources.getColorStateList(context, resId)
                    if (list != null) return list
                }
            }
            return typedArray.getColorStateList(attr)
        }

        /**
         * Follows the same resolution order as getThemeColorStateList, on a plain TypedArray;
         * every fallback path ends at array.getColorStateList.
         */
        @JvmStatic
        fun readColorStateList(
            context: Context,
            array: TypedArray,
            index: Int,
        ): ColorStateList? =
            if (array.hasValue(index)) array.getResourceId(index, 0).let { resId ->
                if (resId != 0) AppCompatResources.getColorStateList(context, resId)
                    ?: array.getColorStateList(index)
                else array.getColorStateList(index)
            } else array.getColorStateList(index)

        /**
         * If the entry is a theme attribute reference, value.data holds the attribute id. That id
         * is then resolved against the context theme through a one-element styled array read at
         * index 0. Any other entry is read directly, with default used when it is absent.
         */
        @JvmStatic
        fun readDimensionPixelSize(
            context: Context,
            array: TypedArray,
            index: Int,
            default: Int,
        ): Int {
            val value = TypedValue()
            if (array.getValue(index, value) && value.type == TypedValue.TYPE_ATTRIBUTE) {
                context.theme.obtainStyledAttributes(intArrayOf(value.data))
                    .run {
                        // recycle() runs after the read, and the return then leaves
                        // readDimensionPixelSize from inside run.
                        return getDimensionPixelSize(0, default)
                            .also { recycle() }
                    }
            } else {
                return array.getDimensionPixelSize(index, default)
            }
        }

        /**
         * Prefers AppCompatResources when the entry holds a non-zero resource id, and falls back
         * to array.getDrawable when there is no value, the id is 0, or the load gives null.
         */
        @JvmStatic
        fun readDrawable(
            context: Context,
            array: TypedArray,
            index: Int,
        ): Drawable? =
            if (array.hasValue(index)) array.getResourceId(index, 0).let { resId ->
                if (resId != 0) AppCompatResources.getDrawable(context, resId)
                    ?: array.getDrawable(index)
                else array.getDrawable(index)
            } else array.getDrawable(index)

        /**
         * Returns 0 when there is no active network, when the type is neither WIFI nor MOBILE, or
         * when a mobile network has empty extraInfo. It returns 1 for WIFI. For MOBILE it returns
         * 3 when extraInfo equals "cmnet" ignoring case, and 2 otherwise. APP.context must be
         * non-null, or the !! throws.
         */
        @JvmStatic
        fun getNetworkType(): Int {
            var netType = 0
            val connectivityManager = APP.context!!
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo ?: return 0
            val nType = networkInfo.type
            if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = 1
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                val extraInfo = networkInfo.extraInfo
                if (!TextUtils.isEmpty(extraInfo)) {
                    // isEmpty returned false, so extraInfo is non-null at this point.
                    netType = if (extraInfo!!.lowercase(Locale.getDefault()) == "cmnet") {
                        3
                    } else {
                        2
                    }
                }
            }
            return netType
        }

        /**
         * Check if there is any network connection.
         */
        @JvmStatic
        fun isNetworkConnected(): Boolean {
            // Scans every network the manager reports and returns true at the first one in the
            // CONNECTED state.
            val connectivityManager = APP.context!!
                .getSystemService(Context.CONNECTIVITY_SERVICE)
            // The nullable type check also matches a null service, which the safe call on the next
            // line then turns into false.
            if (connectivityManager is ConnectivityManager?) {
                val networkInfo = connectivityManager?.allNetworkInfo

                if (networkInfo != null) {
                    for (info in networkInfo) {
                        if (info.state == NetworkInfo.State.CONNECTED) {
                            return true
                        }
                    }
                }
            }
            return false
        }

        /**
         * Check if we're in a large font scale setting.
         */
        @JvmStatic
        fun isLargeFontScale(context: Context): Boolean {
            // The threshold is inclusive: the default scale 1.0 gives false, and 1.3 gives true.
            return context.resources.configuration.fontScale >= 1.3f
        }

        /** Returns true if the signed byte `b` is greater than 0xBF, i.e. not a UTF-8 continuation byte. */
        @JvmStatic
        fun isUtf8Trail(b: Byte): Boolean {
            // 0xbf.toByte() is -65, and the comparison is signed. Example: 0x41 (65) gives true,
            // 0xC3 (-61) gives true, and 0x80 (-128) gives false.
            return b > 0xbf.toByte()
        }

        @JvmStatic
        fun getNestedSimpleName(c: Class<*>): String {
            var name = c.simpleName
            c.enclosingClass?.let { name = getNestedSimpleName(it) + "." + name }
            return name
        }

        /**
         * Picks a library serializer for standard containers, reading args by position.
         * Collections, sets and arrays use args[0]; maps, entries and pairs use args[0] and
         * args[1]; Triple uses three. The caller must supply that many. HashSet and HashMap get
         * hash-based serializers, while Set, Map and their mutable and linked forms get the
         * linked, order-keeping ones. Any other class falls back to
         * constructSerializerForGivenTypeArgs, which may return null.
         */
        @JvmStatic
        fun createSerializer(
            type: KClass<*>,
            args: ArrayList<KSerializer<Any?>>,
            elementClassProvider: () -> KClassifier?,
        ): KSerializer<*>? {
            val serializer: KSerializer<*>? = when (type) {
                Collection::class, List::class, MutableList::class, ArrayList::class -> ArrayListSerializer(args[0])
                HashSet::class -> HashSetSerializer(args[0])
                Set::class, MutableSet::class, LinkedHashSet::class -> LinkedHashSetSerializer(args[0])
                HashMap::class -> HashMapSerializer(args[0], args[1])
                Map::class, MutableMap::class, LinkedHashMap::class -> LinkedHashMapSerializer(args[0], args[1])
                Map.Entry::class -> MapEntrySerializer(args[0], args[1])
                Pair::class -> PairSerializer(args[0], args[1])
                Triple::class -> TripleSerializer(args[0], args[1], args[2])
                else -> if (type.java.isArray) {
                    // elementClassProvider is called only for array classes, and its result is
                    // cast to KClass for the element type.
                    @Suppress("UNCHECKED_CAST")
                    ReferenceArraySerializer(elementClassProvider() as KClass<Any>, args[0])
                } else {
                    null
                }
            }
            if (serializer != null) {
                return serializer
            } else {
                val serializerArray = args.toTypedArray()
                return type.constructSerializerForGivenTypeArgs(*serializerArray)
            }
        }

        /**
         * Forces lenient parsing and restores the caller's setting in finally, on both success and
         * failure. StackOverflowError and OutOfMemoryError are rethrown as JsonParseException
         * naming the reader.
         */
        @JvmStatic
        fun parseJsonReader(reader: JsonReader): JsonElement {
            val isLenient = reader.isLenient
            reader.isLenient = true
            try {
                return Streams.parse(reader)
            } catch (e: StackOverflowError) {
                throw JsonParseException("Failed parsing JSON source: $reader to Json", e)
            } catch (e: OutOfMemoryError) {
                throw JsonParseException("Failed parsing JSON source: $reader to Json", e)
            } finally {
                reader.isLenient = isLenient
            }
        }

        @JvmStatic
        fun parseJson(string: String): JsonElement {
            // Parses exactly one value from the string. Example: "1 2" parses 1, then peek sees a
            // NUMBER and the parse fails.
            val reader = StringReader(string)
            try {
                val lexer = JsonReader(reader)
                val result = parseJsonReader(lexer)
                // Unless the result is a JsonNull, any token after the first value fails the parse.
                if (result !is JsonNull && lexer.peek() != JsonToken.END_DOCUMENT) {
                    throw JsonSyntaxException("Did not consume the entire document.")
                }
                return result
            } catch (e: MalformedJsonException) {
                throw JsonSyntaxException(e)
            } catch (e: IOException) {
                throw JsonSyntaxException(e)
            } catch (e: NumberFormatException) {
                throw JsonSyntaxException(e)
            }
        }

        /**
         * Resolves [attr] against the current theme, falling back to [defaultColor]
         * when the theme does not define it.
         */
        @Composable
        @JvmStatic
        fun rememberThemeColor(defaultColor: Color, attr: Int): Color {
            val context = LocalContext.current
            val theme = context.theme
            // Keyed on attr and theme only. A different defaultColor alone reuses the cached
            // value.
            return remember(attr, theme) {
                var color = defaultColor
                val value = TypedValue()
                // With resolveRefs true, a color resource comes back as a resourceId and is read
                // through getColor. An inline color has id 0, and its ARGB int sits in data.
                if (context.theme.resolveAttribute(attr, value, true)) {
                    color = if (value.resourceId != 0) {
                        Color(context.getColor(value.resourceId))
                    } else {
                        Color(value.data)
                    }
                }
                color
            }
        }

        /**
         * Highlights every occurrence of [keyword] in [text]; matching compares the
         * characters after normalizing them to simplified Chinese.
         */
        @JvmStatic
        fun highlightKeyword(text: String, keyword: String, textView: TextView): CharSequence {
            // Empty text returns an empty plain string rather than a span.
            if (text.isEmpty()) return ""
            // Every match of cleanupRegex is replaced by its first capture group. The cleaned text
            // is what gets returned and highlighted, even when nothing matches.
            val original = SearchTextMatcher.cleanupRegex.replace(text, "$1")
            val normalizer = ChineseTextNormalizer::normalizeToSimplified
            val matches: List<IntRange> =
                if (original.isEmpty() || keyword.isEmpty() || keyword.length > original.length) {
                    emptyList()
                } else {
                    // Both strings go through the same normalizer, and positions found in
                    // normalizedText are applied directly to original.
                    val normalizedText = SearchTextMatcher.normalize(original, normalizer)
                    val normalizedKeyword = SearchTextMatcher.normalize(keyword, normalizer)
                    val ranges = ArrayList<IntRange>()
                    var index = normalizedText.indexOf(normalizedKeyword)
                    while (index >= 0) {
                        // Restarting the search one character after each hit also finds
                        // overlapping matches. Example: "aa" in "aaa" yields 0..1 and 1..2.
                        ranges.add(index until normalizedKeyword.length + index)
                        index++
                        index = normalizedText.indexOf(normalizedKeyword, index)
                    }
                    ranges
                }
            if (matches.isEmpty()) return original
            val result = SpannableString(original)
            // textView serves only as the source of the context used to load the highlight color.
            val rbase = textView.context.getColor(R.color.brand_orange)
            // Each range gets two spans. IntRange.last is inclusive, so the span end is last + 1.
            // Example: a 2-character match at index 3 is the range 3..4, which becomes a span from
            // 3 to 5.
            matches.forEach { e ->
                // Orange text color
                result.setSpan(
                    ForegroundColorSpan(rbase),
                    e.first,
                    e.last + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                // Bold style for emphasis
                result.setSpan(
                    StyleSpan(Typeface.BOLD),
                    e.first,
                    e.last + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return result
        }

        @JvmStatic
        fun serializerForType(serializer: SerializersModule, type: KType): KSerializer<Any?> {
            return serializer.serializerOrNull(type)
                ?: type.kclass().serializerNotRegistered()
        }
    }

    /**
     * Must be implemented by each concrete subclass; nothing in the companion calls it.
     */
    abstract fun process(bytes: ByteArray): Int
}
