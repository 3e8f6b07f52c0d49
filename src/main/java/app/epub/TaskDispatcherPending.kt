/*
 * Gathers unrelated helpers: flag reads chosen by a kind number, piecewise-linear interpolation, a
 * device key from the Android keystore, two tokenizers, an HTTP response parser and a card
 * elevation routine. resolveValue picks its flag by the kind field; the secondary constructor sets
 * kind to 4, and the companion fields hold instances built with the numbers 16 to 26.
 * parseResponse reads the body through readStream before the status code decides whether that body
 * is returned or carried in an exception. deviceKey tries loadKeyEntry first and falls back to
 * generating only under DrmCrypto.lock. splitWords fills a shared first-word trie on first use,
 * then matches greedily against it.
 */
package app.epub

import analytics.FlagProvider
import analytics.FlagRegistry
import analytics.FlagSupplier
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.cardview.widget.CardView
import app.crypto.hpke.HpkeKeyAgreement
import app.crypto.hpke.UnsupportedDrmException
import app.utils.AppUtils
import app.utils.buildTrie
import cache.SizedCache
import callback.Callback
import card.CardHandler
import com.google.android.gms.internal.measurement.a9
import com.google.android.gms.internal.measurement.f7_2
import com.google.android.gms.internal.measurement.h7_2
import com.google.android.gms.internal.measurement.p8_2
import com.google.android.gms.internal.measurement.r8_2
import com.google.android.gms.internal.measurement.s8
import com.google.android.gms.internal.measurement.u8_2
import com.google.android.gms.internal.measurement.x7_2
import com.google.android.gms.internal.measurement.y7_2
import com.google.android.gms.internal.measurement.y8_2
import com.google.android.gms.internal.measurement.z7_2
import com.google.android.gms.internal.measurement.z8
import com.pelnetec.talnenia.ui.CommWebViewActivity
import convert.TimeConversions
import credential.errors.CredentialStorageException
import dict.WordTrie
import drm.DrmCrypto
import drm.PublicKeys
import images.ImageListener
import integrity.ComponentFactory
import integrity.NamedComponent
import net.ForbiddenException
import net.InvalidRequestException
import net.ResponseParser
import phrases.PhraseDictionaryProvider
import phrases.SimplifiedPhrasesDictionaryProvider
import phrases.TraditionalPhrasesDictionaryProvider
import provider.Provider
import reflect.DefaultInstance
import reflect.ObjectFactory
import runtime.Bootstrap
import shapes.CardShadows
import shapes.RoundedCardDrawable
import strings.StringFilters
import text.CharRules
import time.TimeSource
import time.Timestamp
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.nio.charset.StandardCharsets
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import java.security.UnrecoverableKeyException
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.time.Instant
import java.util.Arrays
import java.util.Collections
import java.util.HashSet
import java.util.zip.GZIPInputStream
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sign

/**
 * Members of TaskDispatcher that nothing in the app builds or calls (kinds 4 and 16-26, the device
 * key, the response parser, the tokenizers, the card elevation and the interface members). Moved
 * out unchanged: they need Play services measurement, Stripe, Sentry and CardView internals and
 * classes that exist nowhere (Provider, Callback, FlagProvider, HpkeKeyAgreement, WordTrie ...).
 * Old header: class TaskDispatcher : Provider, Callback, ObjectFactory, ComponentFactory, TimeSource, ImageListener, CardHandler, ResponseParser, FlagProvider, FlagSupplier {
 */
private class TaskDispatcherPending {
    /**
     * Selects the branch of resolveValue. The default 0 and the value 4 have no branch of their
     * own, so both reach the final branch.
     */
    private var kind: Int = 0

    /**
     * The trie argument is not stored. Kind 4 sends resolveValue to its final branch.
     */
    constructor(wordTrie: WordTrie?) {
        kind = 4
    }

    /**
     * Each call returns a new NamedComponent with the same name.
     */
    override fun create(): Any {
        return NamedComponent("StandardIntegrity")
    }

    /**
     * Reads the wall clock at call time, so two calls can return different timestamps.
     */
    override fun now(): Timestamp {
        val time = Instant.now()
        return TimeConversions.toTimestamp(time)
    }

    override fun construct(): Any {
        return DefaultInstance()
    }

    /**
     * Each branch reads FlagRegistry.FLAGS and a provider before it reads the flag value. Kinds 17
     * to 25 each have their own branch; 4, 16, 26 and any other kind take the final branch. A
     * non-null cast such as "as Long" throws when the value is null or of another type.
     */
    override fun resolveValue(): Any? {
        return when (kind) {
            17 -> {
                FlagRegistry.FLAGS
                f7_2.b.get()
                h7_2.l.b() as String
            }

            18 -> {
                FlagRegistry.FLAGS
                f7_2.b.get()
                h7_2.T.b() as Long
            }

            19 -> {
                FlagRegistry.FLAGS
                f7_2.b.get()
                h7_2.I.b() as Long
            }

            20 -> {
                FlagRegistry.FLAGS
                f7_2.b.get()
                h7_2.g0.b() as Long
            }

            21 -> {
                FlagRegistry.FLAGS
                p8_2.b.get()
                r8_2.f.b() as String
            }

            22 -> {
                FlagRegistry.FLAGS
                f7_2.b.get()
                h7_2.e0.b() as Long
            }

            23 -> {
                FlagRegistry.FLAGS
                f7_2.b.get()
                h7_2.b0.b() as String
            }

            24 -> {
                FlagRegistry.FLAGS
                // The result is not kept; the cast throws ClassCastException if the provider has
                // another type.
                x7_2.b.a.a as y7_2
                z7_2.a.b() as Boolean
            }

            25 -> {
                FlagRegistry.FLAGS
                s8.b.get()
                u8_2.f.b() as Boolean
            }

            else -> {
                FlagRegistry.FLAGS
                // As in branch 24, this line only casts the provider and throws if it has another
                // type.
                y8_2.b.a.a as z8
                a9.a.b() as Boolean
            }
        }
    }

    companion object {
        /**
         * Both loadKeyEntry and the fallback generator use this same alias, so a key created once
         * is found by later loads.
         */
        private const val DEVICE_KEY_ALIAS = "talnenia_drm_v2_device_key"

        /**
         * Each field holds a separate instance. The number passed to each constructor matches the
         * field's name.
         */
        @JvmField
        val TYPE_16: TaskDispatcher = TaskDispatcher(16, false)
        @JvmField
        val TYPE_17: TaskDispatcher = TaskDispatcher(17, false)
        @JvmField
        val TYPE_18: TaskDispatcher = TaskDispatcher(18, false)
        @JvmField
        val TYPE_19: TaskDispatcher = TaskDispatcher(19, false)
        @JvmField
        val TYPE_20: TaskDispatcher = TaskDispatcher(20, false)
        @JvmField
        val TYPE_21: TaskDispatcher = TaskDispatcher(21, false)
        @JvmField
        val TYPE_22: TaskDispatcher = TaskDispatcher(22, false)
        @JvmField
        val TYPE_23: TaskDispatcher = TaskDispatcher(23, false)
        @JvmField
        val TYPE_24: TaskDispatcher = TaskDispatcher(24, false)
        @JvmField
        val TYPE_25: TaskDispatcher = TaskDispatcher(25, false)
        @JvmField
        val TYPE_26: TaskDispatcher = TaskDispatcher(26, false)

        /**
         * x must be sorted in ascending order for binarySearch to work. The lookup uses |value|
         * and applies the sign afterwards. Example: x=[1,3], y=[10,30], value=-2 gives insertion
         * point 1, so the neighbours are (1,10) and (3,30). part=(2-1)/2=0.5, giving 20, and the
         * sign makes it -20.
         */
        @JvmStatic
        fun interpolate(value: Float, x: FloatArray?, y: FloatArray?): Float {
            val absValue: Float = abs(value)
            val signum: Float = sign(value)
            val index: Int = Arrays.binarySearch(x, absValue)
            if (index >= 0) {
                // Exact hit on a breakpoint: its y is returned with the sign of value.
                return signum * y!![index]
            } else if (-index - 1 - 1 >= x!!.size - 1) {
                // The insertion point is at or past the end. The result follows the line from the
                // origin through the last point; with the data above, value 5 gives 30/3*5=50.
                val lastX: Float = x[x.size - 1]
                val lastY: Float = y!![x.size - 1]
                // A last x of 0 returns 0 rather than dividing by zero. value keeps its own sign
                // here, so signum is not applied.
                return if (lastX == 0.0f) 0.0f else lastY / lastX * value
            } else {
                // Index of the breakpoint just below |value|. It is -1 when |value| lies below the
                // first x.
                val leftIndex: Int = -index - 1 - 1
                var leftX = 0.0f
                var leftY = 0.0f
                var rightX: Float
                var rightY: Float
                // Below the first breakpoint, the left point stays at the origin (0,0). With the
                // data above, value 0.5 gives 0.5/1*10=5.
                if (leftIndex == -1) {
                    rightX = x[0]
                    rightY = y!![0]
                } else {
                    leftX = x[leftIndex]
                    rightX = x[-index - 1]
                    leftY = y!![leftIndex]
                    rightY = y[-index - 1]
                }
                val rangeX = rightX - leftX
                val rangeY = rightY - leftY
                // Equal x values give part 0 to avoid division by zero. The clamp keeps the result
                // between the two neighbouring y values.
                val part: Float = if (leftX == rightX) 0.0f else (absValue - leftX) / rangeX
                return signum * (leftY + max(0.0f, min(1.0f, part)) * rangeY)
            }
        }

        /** @throws UnsupportedDrmException if the device key can neither be loaded nor created
         */
        @JvmStatic
        val deviceKey: HpkeKeyAgreement
            get() {
                if (DEVICE_KEY_ALIAS.length == 0) throw UnsupportedDrmException()
                if (DEVICE_KEY_ALIAS.length > 128) throw UnsupportedDrmException()

                // The object built from the alias and 12 is invoked only when loadKeyEntry finds
                // no entry, and its result must be an HpkeKeyAgreement. Holding DrmCrypto.lock
                // makes the check and the creation one step for all callers that use that lock.
                try {
                    val generateBlb = com.stripe.android.a_2(DEVICE_KEY_ALIAS, 12)
                    synchronized(DrmCrypto.lock) {
                        return loadKeyEntry(DEVICE_KEY_ALIAS) ?: generateBlb.invoke() as HpkeKeyAgreement
                    }
                } catch (e: Exception) {
                    // Any failure is reported as UnsupportedDrmException, including the keystore
                    // exceptions declared on loadKeyEntry and a failed cast. No other exception
                    // type leaves deviceKey.
                    throw UnsupportedDrmException()
                }
            }

        @JvmStatic
        @Throws(
            IOException::class,
            KeyStoreException::class,
            NoSuchAlgorithmException::class,
            UnrecoverableKeyException::class,
            CertificateException::class
        )
        fun loadKeyEntry(alias: String): HpkeKeyAgreement? {
            // AndroidKeyStore needs load(null) before any lookup; it takes no stream and no
            // password.
            val keyStore: KeyStore = KeyStore.getInstance("AndroidKeyStore")
            keyStore.load(null)

            // A missing alias returns null rather than throwing, which lets deviceKey move on to
            // generating a key.
            if (!keyStore.containsAlias(alias)) return null

            // An entry that is not a private key, such as a secret key, throws.
            val key: Key? = keyStore.getKey(alias, null)
            val privateKey: PrivateKey? = key as? PrivateKey
            if (privateKey == null) throw UnsupportedDrmException()

            // The key's algorithm decides whether it is accepted. An RSA key passes, and so does
            // an empty algorithm name on API 31 and above. Every other case throws.
            val kem = privateKey.getAlgorithm()
            val epid = if (kem == "RSA") {
                ""
            } else if (kem == "") {
                if (Build.VERSION.SDK_INT >= 31) {
                    ""
                } else {
                    throw UnsupportedDrmException()
                }
            } else {
                throw UnsupportedDrmException()
            }

            // A key held by the keystore does not expose its encoded form
            if ((privateKey as Key).getEncoded() != null) {
                throw UnsupportedDrmException()
            }
            // The public half comes from the entry's certificate. A missing certificate, or one
            // whose encoded key is null, throws.
            val certificate: Certificate? = keyStore.getCertificate(alias)
            var publicKey: Key? = certificate?.getPublicKey() ?: throw UnsupportedDrmException()

            val publicKeyBytes = publicKey!!.getEncoded() ?: throw UnsupportedDrmException()

            PublicKeys.validatePublicKey(epid, publicKeyBytes)

            // Arrays.copyOf passes a new array, so the result does not share the byte array
            // returned by getEncoded.
            return HpkeKeyAgreement(
                epid,
                privateKey,
                Arrays.copyOf(
                    publicKeyBytes,
                    publicKeyBytes.size
                )
            )
        }

        /**
         * Splits the buffered text into runs of letters, digits and apostrophes,
         * with every other character as a token of its own.
         */
        @JvmStatic
        fun splitTokens(builder: StringBuilder, output: ArrayList<String?>) {
            val length = builder.length
            if (length > 0) {
                // A single character is added as it is, without classification, even when it is
                // punctuation.
                if (1 == length) {
                    output.add(builder.toString())
                } else {
                    val tmp = StringBuilder()
                    for (i in 0..<builder.length) {
                        val ch: Char = builder.get(i)
                        val isLetterOrDigit = ch.isUpperCase() or ch.isLowerCase() or ch.isDigit()
                        if (!isLetterOrDigit) {
                            CharRules.value
                        }
                        val isApostrophe = ch == '\''
                        val isLetter = ch in 'A'..'Z' || ch in 'a'..'z'
                        // Example: "don't stop!" yields "don't", " ", "stop", "!". The space and
                        // "!" each flush the run collected so far and are then added on their own.
                        if (isLetterOrDigit || isApostrophe || isLetter) {
                            tmp.append(ch)
                        } else {
                            if (tmp.length > 0) {
                                output.add(tmp.toString())
                                tmp.setLength(0)
                            }
                            output.add(ch.toString())
                        }
                    }
                    // Adds the run that ends at the end of the text, which no separator has
                    // flushed.
                    if (tmp.length > 0) {
                        output.add(tmp.toString())
                        tmp.setLength(0)
                    }
                }
                // Clearing the builder lets the caller refill it. An empty builder produces no
                // output and is left as it is.
                builder.setLength(0)
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readStream(stream: InputStream?, isGzipped: Boolean): String? {
            // A null stream returns null without allocating a buffer.
            var stream = stream ?: return null
            val out = ByteArrayOutputStream()
            try {
                if (isGzipped) {
                    // stream is reassigned so that finally closes the gzip wrapper. If the
                    // wrapper's constructor throws, the original stream is closed instead.
                    stream = GZIPInputStream(stream)
                }
                // Reads in 1024-byte chunks until read returns -1.
                val buffer = ByteArray(1024)
                var read: Int
                while ((stream.read(buffer).also { read = it }) != -1) {
                    out.write(buffer, 0, read)
                }

                // The bytes are decoded as UTF-8 whatever the response's charset is.
                return String(out.toByteArray(), StandardCharsets.UTF_8)
            } finally {
                try {
                    stream.close()
                } catch (ignored: IOException) {
                }
            }
        }
    }


    /**
     * Splits the buffered text by longest match against the phrase trie,
     * taking a single character where nothing matches.
     */
    fun splitWords(builder: StringBuilder, output: ArrayList<String?>) {
        // An empty builder produces no output and is left as it is.
        val length = builder.length
        if (length > 0) {
            val candidate = builder.toString()
            val tmp = ArrayList<String?>()

            run {
                var i = 0
                while (i < candidate.length) {
                    run {
                        // The trie root is shared and static. If it is absent, an empty map is
                        // stored so that the build below fills that same map.
                        val wordTriesFirst = WordTrie.root ?: HashMap<Any, Any>().also { WordTrie.root = it }
                        if (wordTriesFirst == null || wordTriesFirst.isEmpty()) {
                            // The emptiness check is repeated under the AppUtils class lock. A
                            // thread that waited for the lock then finds the map already filled
                            // and does not build it a second time.
                            synchronized(
                                AppUtils::class.java
                            ) {
                                if (wordTriesFirst == null || wordTriesFirst.isEmpty()) {
                                    // Phrase keys from both dictionaries are merged, and the set
                                    // drops phrases that appear in both.
                                    val wordSet: MutableSet<String?> = HashSet<String?>()
                                    wordSet.addAll(
                                        (io.sentry.config.ValueBase.B(
                                            SimplifiedPhrasesDictionaryProvider::class.java
                                        ) as PhraseDictionaryProvider).dictionary().phrases
                                            .keys
                                    )
                                    wordSet.addAll(
                                        (io.sentry.config.ValueBase.B(
                                            TraditionalPhrasesDictionaryProvider::class.java
                                        ) as PhraseDictionaryProvider).dictionary().phrases
                                            .keys
                                    )

                                    val firstSet: MutableSet<String?> = HashSet<String?>()
                                    for (w in wordSet) {
                                        if (StringFilters.isIgnored(w!!)) continue

                                        // Only the first space-separated word of each phrase
                                        // enters the trie; "ab cd" contributes "ab".
                                        val tokens = w.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                                            .toTypedArray()
                                        val first = tokens[0]
                                        firstSet.add(first)
                                    }

                                    // Fills the shared map in place, so later calls and other
                                    // threads see the built trie.
                                    buildTrie(firstSet, wordTriesFirst)
                                }
                            }
                        }

                        // Walks the trie from position i. k counts matched characters, and w keeps
                        // the length of the last node marked "ED". Example: with words "a" and
                        // "abc" and text "abd", 'a' sets w=1, 'b' matches without a mark, and 'd'
                        // breaks, so "a" is taken.
                        @Suppress("UNCHECKED_CAST")
                        var wordTrie = wordTriesFirst as MutableMap<Any?, Any?>?
                        var k = 0
                        var w = -1
                        for (j in i..<candidate.length) {
                            val ch: Char = candidate.get(j)
                            @Suppress("UNCHECKED_CAST")
                            wordTrie = wordTrie!![ch] as MutableMap<Any?, Any?>?
                            if (wordTrie == null) break
                            k++
                            val isTerminal = java.lang.Boolean.TRUE == wordTrie["ED"]
                            if (isTerminal) {
                                w = k
                            }
                        }

                        if (w > 0) {
                            val word = candidate.substring(i, i + w)
                            tmp.add(word)
                            // Advances by w-1 because the loop's i++ adds the final step.
                            i += w - 1
                        } else {
                            // With no marked match, a single character becomes the token.
                            tmp.add(candidate.get(i).toString())
                        }
                    }
                    i++
                }
            }

            // Tokens go into output only after the whole text has been split.
            output.addAll(tmp)
            builder.setLength(0)
        }
    }

    /**
     * Reads the body of [conn] and returns it for a success code,
     * or throws the exception that matches [responseCode].
     *
     * @throws IOException
     */
    @Throws(
        CredentialStorageException::class,
        IOException::class,
        ForbiddenException::class,
        InvalidRequestException::class
    )
    /**
     * Example: 204 is not one of the success codes. Its body is read from the error stream, and
     * the call throws CredentialStorageException.
     */
    override fun parseResponse(responseCode: Int, conn: HttpURLConnection?): String? {
        // Only a Content-Encoding of exactly "gzip" turns on decompression.
        val isGzipped = "gzip" == conn!!.getContentEncoding()
        val body = when (responseCode) {
            // Success codes read the input stream. 429 skips the body. Other codes read the error
            // stream, which may be null; readStream then returns null.
            HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_CREATED, HttpURLConnection.HTTP_ACCEPTED -> readStream(
                conn.getInputStream(),
                isGzipped
            )

            // A 429 response is not read, because the exception below carries a fixed message
            // instead of the body.
            429 -> null
            else -> readStream(conn.getErrorStream(), isGzipped)
        }
        when (responseCode) {
            HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_CREATED, HttpURLConnection.HTTP_ACCEPTED -> return body
            // 400 and 422 throw InvalidRequestException with the error body, and 403 throws
            // ForbiddenException. Every other code, including 401, 426, 500 and 503, throws
            // CredentialStorageException.
            HttpURLConnection.HTTP_BAD_REQUEST, 422 -> throw InvalidRequestException(
                body
            )

            HttpURLConnection.HTTP_FORBIDDEN -> throw ForbiddenException(body)
            HttpURLConnection.HTTP_UNAUTHORIZED -> throw CredentialStorageException(body)
            426 -> throw CredentialStorageException(body)
            429 -> throw CredentialStorageException("You are being rate-limited. Please try again in a few minutes.")
            500 -> throw CredentialStorageException(body)
            503 -> throw CredentialStorageException(body)
            else -> throw CredentialStorageException(body)
        }
    }

    /**
     * Returns null for every key and fallback.
     */
    override fun lookup(
        key: String,
        fallback: String
    ): String? {
        return null
    }

    /**
     * The elevation is stored as the drawable's padding. The drawable is updated and invalidated
     * only when the elevation or either card flag has changed, so a repeated call with the same
     * values causes no redraw.
     */
    fun applyElevation(delegate: io.sentry.internal.debugmeta.c_2, elevation: Float) {
        val background = delegate.b as RoundedCardDrawable
        val cardView = delegate.c as CardView
        val useCompatPadding = cardView.useCompatPadding
        val preventCornerOverlap = cardView.preventCornerOverlap
        if (elevation != background.padding || background.insetForPadding != useCompatPadding || background.insetForRadius != preventCornerOverlap) {
            background.padding = elevation
            background.insetForPadding = useCompatPadding
            background.insetForRadius = preventCornerOverlap
            background.updateBounds(null)
            background.invalidateSelf()
        }
        // Without compat padding, zeros are passed for all four values and the method returns
        // early.
        if (!cardView.useCompatPadding) {
            delegate.U(0, 0, 0, 0)
            return
        }
        val drawable = delegate.b as RoundedCardDrawable
        val padding = drawable.padding
        val radius = drawable.radius
        // Both values are rounded up, so 3.2 becomes 4. The horizontal value goes in the first and
        // third places, the vertical value in the second and fourth.
        val horizontal = Math.ceil(
            CardShadows.horizontalPadding(padding, radius, cardView.preventCornerOverlap).toDouble()
        ).toInt()
        val vertical = Math.ceil(
            CardShadows.verticalPadding(padding, radius, cardView.preventCornerOverlap).toDouble()
        ).toInt()
        delegate.U(horizontal, vertical, horizontal, vertical)
    }
}

/** The `else` branch of TaskDispatcher's constructor(kind), moved out unchanged (H136): its only builder is
 * app/contact/AuthRegistry.java (kind 14), which is excluded (app.runtime.Bootstrap exists nowhere) and which nothing in
 * the app reaches; it needs cache.SizedCache and runtime.Bootstrap, which exist nowhere. */
private class TaskDispatcherPending2(kind: Int) {
    /**
     * The when has only an else branch, so every kind builds the cache with 16 and then calls
     * Bootstrap.ensureStarted.
     */
    init {
        when (kind) {
            else -> {
                SizedCache(16)
                Bootstrap.ensureStarted()
            }
        }
    }
}
