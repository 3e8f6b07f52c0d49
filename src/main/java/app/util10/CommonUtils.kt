package app.util10

import android.content.Intent
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import io.sentry.ILogger
import io.sentry.SentryLevel
import java.lang.reflect.Field
import java.util.regex.Pattern
import app.tts4.ErrorReporter2

@Suppress("TooManyFunctions")
object CommonUtils {
    @JvmField
    var reflectedField: Field? = null

    @JvmField
    var reflectedFieldFetched: Boolean = false

    @JvmField
    var reflectedClass: Class<*>? = null

    @JvmField
    var reflectedClassFetched: Boolean = false

    @JvmField
    var innerField: Field? = null

    @JvmField
    var innerFieldFetched: Boolean = false

    @JvmField
    var outerField: Field? = null

    @JvmField
    var outerFieldFetched: Boolean = false

    /** Logs at debug level that the given hint is not an instance of [clazz]. */
    fun logNotInstance(
        clazz: Class<*>,
        eventObj: Any?,
        row: ILogger,
    ) {
        // A null event is logged under the name "Hint".
        row.log(
            SentryLevel.DEBUG,
            "%s is not %s",
            if (eventObj != null) eventObj.javaClass.canonicalName else "Hint",
            clazz.canonicalName,
        )
    }

    /**
     * Extracts the trade_token value from the result={...} segment of a ';'-separated string,
     * with or without surrounding quotes.
     */
    fun parseTradeToken(str: String?): String? {
        if (TextUtils.isEmpty(str)) {
            return null
        }
        // Trailing empty segments are dropped, matching Java's split behavior.
        val xs = str!!.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var tradeToken: String? = null
        for (x in xs) {
            // Only segments fully wrapped in result={ and } are examined. The outer loop keeps
            // going, so the last matching segment wins.
            if (x.startsWith("result={") && x.endsWith("}")) {
                val ts = x.substring("result={".length, x.length - "}".length)
                    .split("&".toRegex())
                    .dropLastWhile { it.isEmpty() }.toTypedArray()
                for (t in ts) {
                    // The quoted form is tested first; otherwise the plain branch would keep the
                    // quotes. For example, result={a=1&trade_token="xyz"} yields xyz.
                    if (t.startsWith("trade_token=\"") && t.endsWith("\"")) {
                        tradeToken = t.substring("trade_token=\"".length, t.length - "\"".length)
                        break
                    } else if (t.startsWith("trade_token=")) {
                        tradeToken = t.substring("trade_token=".length)
                        break
                    }
                }
            }
        }
        return tradeToken
    }

    fun stripScriptAndStyle(s: String): String {
        // [\s\S]*? matches across newlines and stops at the first closing tag. Scripts are removed
        // before styles.
        val withoutScripts = Pattern.compile("<script[^>]*?>[\\s\\S]*?<\\/script>", Pattern.CASE_INSENSITIVE).matcher(s).replaceAll("")
        // trim drops every character up to and including space, control characters too.
        return Pattern.compile("<style[^>]*?>[\\s\\S]*?<\\/style>", Pattern.CASE_INSENSITIVE).matcher(withoutScripts).replaceAll("").trim { it <= ' ' }
    }

    fun writeNullableParcelable(
        parcel: Parcel,
        parcelable: Parcelable?,
    ) {
        if (parcelable != null) {
            // The 1/0 presence marker must be read back first, in the same order, by
            // readNullableParcelable.
            parcel.writeInt(1)
            parcelable.writeToParcel(parcel, 1)
        } else {
            parcel.writeInt(0)
        }
    }

    fun readNullableParcelable(
        parcel: Parcel,
        creator: Parcelable.Creator<*>,
    ): Any? {
        // Any nonzero marker counts as present.
        val hasValue = parcel.readInt() != 0
        return if (hasValue) {
            creator.createFromParcel(parcel)
        } else {
            null
        }
    }

    fun logServiceNotConnected(
        s: String,
        vararg objs: Any?,
    ) {
        ErrorReporter2.report(
            CommonUtils::class.java,
            s + ", but the download service isn't connected yet.\n" + "You can use FileDownloader#isServiceConnected() to check whether the service has been connected, \n"
                + "besides you can use following functions easier to control your code invoke after the service has been connected: \n"
                + "1. FileDownloader#bindService(Runnable)\n" + "2. FileDownloader#insureServiceBind()\n" + "3. FileDownloader#insureServiceBindAsync()",
            *objs,
        )
    }

    /**
     * Convenience method to read a Parcelable Intent extra in a version-compatible manner.
     * On API 34 and above, this uses the typed [Intent.getParcelableExtra].
     * For older API versions, it falls back to the deprecated method and includes a
     * runtime type check.
     *
     * @param intent The intent from which to retrieve the extra.
     * @param key The key of the extra.
     * @param clazz The [Class] of the expected Parcelable object.
     * @param T The type of the Parcelable.
     * @return The Parcelable object of type [T] if present and correctly typed, otherwise `null`.
     */
    fun <T : Any> getParcelableExtraCompat(
        intent: Intent,
        key: String,
        clazz: Class<T>,
    ): T? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Android 14 (API 34) and above.
            intent.getParcelableExtra(key, clazz)
        } else {
            // Legacy path for older APIs. We add a safety check.
            @Suppress("DEPRECATION")
            val parcelable = intent.getParcelableExtra<Parcelable>(key)
            // isInstance is false for null, so a missing extra or one of the wrong type returns
            // null instead of throwing ClassCastException.
            if (clazz.isInstance(parcelable)) {
                @Suppress("UNCHECKED_CAST")
                parcelable as T
            } else {
                null
            }
        }
    }
}
