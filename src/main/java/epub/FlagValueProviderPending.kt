package epub

import android.media.MediaMetadataRetriever
import com.google.android.gms.internal.measurement.f7_2
import com.google.android.gms.internal.measurement.h7_2
import com.google.android.gms.internal.measurement.n9_2
import com.google.android.gms.internal.measurement.o7_2
import com.google.android.gms.internal.measurement.o9_2
import com.google.android.gms.internal.measurement.p7_2
import com.google.android.gms.internal.measurement.p9_2
import com.google.android.gms.internal.measurement.q7_2
import com.google.android.gms.internal.measurement.u7_2
import com.google.android.gms.internal.measurement.v7_2
import com.google.android.gms.internal.measurement.w7_2
import com.google.android.gms.internal.play_billing.p1_2
import contributors.ContributorParser
import conversion.ConversionConfig
import dates.DateParsing
import factory.InstanceFactory
import flags.FlagRegistry
import flags.FlagSupplier
import hooks.Hook
import http.HttpResponse
import items.ItemLists
import json.JsonUtils
import localized.LocalizedStringParser
import logging.LevelLogger
import media.source.BufferMediaDataSource
import media.MediaInitializer
import model.ModelClass
import model.SubjectParser
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import pool.ListResetter
import publication.AccessMode
import publication.AccessModeSufficient
import publication.Accessibility
import publication.BookResolution
import publication.Certification
import publication.Conforms
import publication.ConformsTo
import publication.Exemption
import publication.Feature
import publication.Hazard
import publication.Layout
import publication.PlaceholderSpan
import publication.Publication
import direction.ReadingDirection
import publication.Subject
import direction.TextLocation
import app.reporting.FlagProvider
import segment.Segmenters
import subcollections.SubcollectionParser
import tdm.PolicyParser
import text.StringChecks
import transform.ValueMapper
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.logging.Level

/** Members of FlagValueProvider that nothing in the app calls; moved out unchanged: they need Play services'
 * internals (com.google.android.gms.internal.measurement, play_billing) and classes that exist nowhere
 * (flags.*, logging.LevelLogger, media.MediaInitializer, pool.ListResetter, hooks.Hook, transform.ValueMapper,
 * publication.*, segment.Segmenters, text.StringChecks, model.ModelClass, http.HttpResponse ...). */
// class FlagValueProvider(@JvmField val id: Int) : ValueMapper, MediaInitializer, InstanceFactory, ListResetter,
//     io.sentry.hints.h_2, LevelLogger, FlagSupplier, Hook {
private class FlagValueProviderPending {

    override fun log(level: Level, message: String?) {
        println("[$level] $message")
    }

    override fun apply(o: Any?): Any? {
        // The argument must be a p1_2. A null argument or any other type throws.
        return (o as p1_2).b()
    }

    override fun logException(level: Level, message: String?, error: Throwable) {
        println("[$level] $message")
        // The stack trace goes to standard output, next to the message, not to standard error.
        error.printStackTrace(System.out)
    }

    override fun initialize(retriever: MediaMetadataRetriever, data: Any?) {
        // The data must be a ByteBuffer, or the cast throws ClassCastException before the
        // retriever is touched.
        val buffer = data as ByteBuffer
        retriever.setDataSource(BufferMediaDataSource(buffer))
    }

    /**
     * Empties the list in place. Any value that is not a MutableList throws ClassCastException.
     */
    override fun reset(o: Any?) {
        (o as MutableList<*>).clear()
    }

    override fun value(): Any? {
        // Loads the flag registry before a flag is read
        FlagRegistry.definitions
        // Each id reads one value. The cast throws ClassCastException if the stored value has a
        // different type. Ids 26, 15 and any other unlisted id fall to the else branch.
        return when (this.id) {
            17 -> {
                n9_2.b.a.a as o9_2
                p9_2.a.b() as Boolean
            }

            18 -> {
                f7_2.b.get()
                h7_2.n.b() as String?
            }

            19 -> {
                f7_2.b.get()
                h7_2.S.b() as Long
            }

            20 -> {
                f7_2.b.get()
                h7_2.y.b() as Long
            }

            21 -> {
                f7_2.b.get()
                h7_2.G.b() as Long
            }

            22 -> {
                f7_2.b.get()
                (h7_2.q.b() as Long).toInt()
            }

            23 -> {
                f7_2.b.get()
                h7_2.D.b() as String?
            }

            24 -> {
                f7_2.b.get()
                h7_2.C.b() as Boolean
            }

            25 -> {
                u7_2.b.a.a as v7_2
                w7_2.b.b() as Boolean
            }

            else -> {
                o7_2.b.a.a as p7_2
                q7_2.a.b() as Boolean
            }
        }
    }

    override fun create(): Any {
        // Each call returns a new, empty map. ConcurrentHashMap rejects null keys and values.
        return ConcurrentHashMap<Any, Any>()
    }

    companion object {

        /**
         * Converts text token by token using the two maps. Text with no usable mapping comes back
         * unchanged.
         */
        @JvmStatic
        fun toPinyin(
            text: String?,
            pinYinRef: ConversionConfig,
            pinYinHeteronymsRef: Map<String, List<String>>,
            pinYinSmallCharsRef: Map<String, List<String>>
        ): String? {
            // Null or empty text is returned unchanged. Text that is only whitespace becomes a
            // single token and still goes through the lookups below.
            if (!StringChecks.isEmpty(text)) {
                val tokens: List<String> = if (StringChecks.isEmpty(text)) {
                    emptyList()
                } else {
                    val segmenter = Segmenters.DEFAULT
                    if (text == null) {
                        emptyList()
                    } else if (StringChecks.isEmpty(text) ||
                        StringChecks.isEmpty(if (StringChecks.isEmpty(text)) text else text.trim())
                    ) {
                        listOf(text)
                    } else {
                        // Splits the text into runs of CJK ideographs and runs of other characters
                        val segments = ArrayList<String>()
                        val hanRun = StringBuilder()
                        val otherRun = StringBuilder()
                        for (c in text.toCharArray()) {
                            // U+4E00..U+9FA5 is the range treated as ideographs. Any other
                            // character, including ideographs outside it, goes to the other run.
                            // For example, "ab中文c" gives ["ab", "中文", "c"].
                            if (c >= '\u4e00' && c <= '\u9fa5') {
                                hanRun.append(c)
                                // Adding to one run flushes the other, so segments always
                                // alternate between ideograph runs and other runs, in input order.
                                TextSegmenter.flushOtherRun(otherRun, segments)
                            } else {
                                otherRun.append(c)
                                segmenter.flushHanRun(hanRun, segments)
                            }
                        }
                        // Flushes whichever run is still open at the end of the text.
                        segmenter.flushHanRun(hanRun, segments)
                        TextSegmenter.flushOtherRun(otherRun, segments)
                        segments
                    }
                }
                if (tokens.isNotEmpty()) {
                    val sb = StringBuilder()
                    for (pY in tokens) {
                        // A whole token found in the heteronyms map uses its first entry. Only
                        // tokens with no entry, or an empty one, are converted character by
                        // character.
                        val phrases = pinYinHeteronymsRef[pY]
                        val converted = if (!phrases.isNullOrEmpty()) {
                            phrases[0]
                        } else {
                            // Falls back to converting the token character by character
                            val chars = StringBuilder()
                            for (c in pY.toCharArray()) {
                                val original = c.toString()
                                val candidates = pinYinSmallCharsRef[original]
                                val mapped = if (!candidates.isNullOrEmpty()) candidates[0] else original
                                // A mapping is used only when it is exactly one character long.
                                // Longer mappings keep the original character, so this step never
                                // makes the text longer.
                                if (mapped.length == 1) {
                                    chars.append(mapped)
                                } else {
                                    chars.append(original)
                                }
                            }
                            chars.toString()
                        }
                        sb.append(converted)
                    }
                    return sb.toString()
                }
            }
            return text
        }

        /**
         * The id chooses the branch in value(). Here 19 reads a Long.
         */
        @JvmField
        val longFlagA = FlagValueProvider(19)

        @JvmStatic
        @Throws(JSONException::class)
        fun parsePublication(json: JSONObject?): Publication? {
            val mapper = FlagProvider(1)
            // Null input gives null without logging anything.
            json ?: return null

            val context = JsonUtils.parseArray(json, "@context", true)
            // Every key read from metadata is removed first, so JsonUtils.toMap(metadata) at the
            // end holds only the keys not handled here. A new field must also be removed, or it
            // turns up twice.
            val metadata = json.remove("metadata") as? JSONObject

            val textLocation = if (metadata == null) {
                null
            } else {
                val metaTitle =
                    LocalizedStringParser.parseSingleOrArrayLocalizedString(metadata.remove("title"), mapper)
                if (metaTitle == null) {
                    io.sentry.config.ValueBase.y(mapper, TextLocation::class.java, "[title] is required", 8)
                    null
                } else {
                    val metaIdentifier = metadata.remove("identifier") as? String
                    val metaType = metadata.remove("@type") as? String
                    val metaConformsTo = JsonUtils.parseArray(metadata, "conformsTo", true)
                        .map { ConformsTo(it) }.toSet()
                    val metaSubtitle =
                        LocalizedStringParser.parseSingleOrArrayLocalizedString(metadata.remove("subtitle"), mapper)
                    val metaModified =
                        (metadata.remove("modified") as? String)?.let { DateParsing.parseIsoDate(it) }
                    val metaPublished =
                        (metadata.remove("published") as? String)?.let { DateParsing.parseIsoDate(it) }
                    val metaAccessibility =
                        (metadata.remove("accessibility") as? JSONObject)?.let { o ->
                            val conformsTo = JsonUtils.parseArray(o, "conformsTo", false)
                                .map { Conforms(it) }
                            val certification = (o.remove("certification") as? JSONObject)?.let {
                                val some = arrayOf(
                                    JsonUtils.requireString(it, "certifiedBy"),
                                    JsonUtils.requireString(it, "credential"),
                                    JsonUtils.requireString(it, "report")
                                )

                                // A certification is kept when at least one of the three fields is
                                // present. Missing fields are passed on as null.
                                if (some.filterNotNull().isNotEmpty()) {
                                    Certification(
                                        some[0],
                                        some[1],
                                        some[2]
                                    )
                                } else null
                            }
                            val summary = JsonUtils.requireString(o, "summary")
                            val accessModes = (o.remove("accessMode") as? JSONArray)
                                ?.let { array -> JsonUtils.toList(array).map { AccessMode(it) } }
                                .orEmpty()
                            val accessModesSufficient = (o.remove("accessModeSufficient") as? JSONArray)
                                ?.let { array ->
                                    val sets = ArrayList<Set<AccessModeSufficient>>()
                                    for (i in 0 until array.length()) {
                                        val item = array.get(i)
                                        // Each entry is either an array of modes or a single mode
                                        // string. Unrecognised values are dropped, and entries
                                        // left empty are skipped rather than added as empty sets.
                                        // Other entry types are ignored.
                                        val set: Set<AccessModeSufficient>? = when (item) {
                                            is JSONArray ->
                                                JsonUtils.toList(item)
                                                    .mapNotNull { AccessModeSufficient.fromValue(it) }
                                                    .toSet()
                                                    .takeIf { s -> s.isNotEmpty() }
                                            is String ->
                                                (AccessModeSufficient.fromValue(item)?.let { setOf(it) }
                                                    ?: emptySet())
                                                    .takeIf { s -> s.isNotEmpty() }
                                            else -> null
                                        }
                                        if (set != null) {
                                            sets.add(set)
                                        }
                                    }
                                    sets
                                }
                                .orEmpty()
                            val features = (o.remove("feature") as? JSONArray)
                                ?.let { array -> JsonUtils.toList(array).map { Feature(it) } }
                                .orEmpty()
                            val hazards = (o.remove("hazard") as? JSONArray)
                                ?.let { array -> JsonUtils.toList(array).map { Hazard(it) } }
                                .orEmpty()
                            val exemptions = (o.remove("exemption") as? JSONArray)
                                ?.let { array -> JsonUtils.toList(array).map { Exemption(it) } }
                                .orEmpty()
                            Accessibility(
                                conformsTo.toSet(),
                                certification,
                                summary,
                                accessModes.toSet(),
                                accessModesSufficient.toSet(),
                                features.toSet(),
                                hazards.toSet(),
                                exemptions.toSet()
                            )
                        }
                    val metaLanguage = JsonUtils.parseArray(metadata, "language", true)
                    val metaSortAs =
                        LocalizedStringParser.parseSingleOrArrayLocalizedString(metadata.remove("sortAs"), mapper)
                    val subjectValue = metadata.remove("subject")
                    val metaSubject: List<Subject> =
                        if (subjectValue !is String && subjectValue !is JSONObject) {
                            if (subjectValue is JSONArray) {
                                val subjects = ArrayList<Subject>()
                                for (i in 0 until subjectValue.length()) {
                                    val subject = SubjectParser.fromJson(subjectValue.get(i), mapper)
                                    if (subject != null) {
                                        subjects.add(subject)
                                    }
                                }
                                subjects
                            } else {
                                emptyList()
                            }
                        } else {
                            ItemLists.singleItemList(subjectValue)
                                .mapNotNull { SubjectParser.fromJson(it, mapper) }
                        }
                    val metaAuthors =
                        ContributorParser.parseSingleOrArrayLocalizedContributor(metadata.remove("author"), mapper)
                    val metaTranslators =
                        ContributorParser.parseSingleOrArrayLocalizedContributor(metadata.remove("translator"), mapper)
                    val metaEditors =
                        ContributorParser.parseSingleOrArrayLocalizedContributor(metadata.remove("editor"), mapper)
                    val metaArtists =
                        ContributorParser.parseSingleOrArrayLocalizedContributor(metadata.remove("artist"), mapper)
                    val metaIllustrators =
                        ContributorParser.parseSingleOrArrayLocalizedContributor(
                            metadata.remove("illustrator"),
                            mapper
                        )
                    val metaLetterers =
                        ContributorParser.parseSingleOrArrayLocalizedContributor(metadata.remove("letterer"), mapper)
                    val metaPencilers =
                        ContributorParser.parseSingleOrArrayLocalizedContributor(metadata.remove("penciler"), mapper)
                    val metaColorists =
                        ContributorParser.parseSingleOrArrayLocalizedContributor(metadata.remove("colorist"), mapper)
                    val metaInkers =
                        ContributorParser.parseSingleOrArrayLocalizedContributor(metadata.remove("inker"), mapper)
                    val metaNarrators =
                        ContributorParser.parseSingleOrArrayLocalizedContributor(metadata.remove("narrator"), mapper)
                    val metaContributors = ContributorParser.parseSingleOrArrayLocalizedContributor(
                        metadata.remove("contributor"),
                        mapper
                    )
                    val metaPublishers =
                        ContributorParser.parseSingleOrArrayLocalizedContributor(metadata.remove("publisher"), mapper)
                    val metaImprints =
                        ContributorParser.parseSingleOrArrayLocalizedContributor(metadata.remove("imprint"), mapper)
                    val metaReadingProgression =
                        ReadingDirection.fromValue(metadata.remove("readingProgression") as? String)
                    val metaDescription = metadata.remove("description") as? String
                    val metaDuration = JsonUtils.parseDouble(metadata, "duration", 2)
                    val metaNumberOfPages = JsonUtils.parseInt(metadata, "numberOfPages", 2)
                    val metaTDM = metadata.remove("tdm").let {
                        when (it) {
                            is JSONObject -> {
                                val reservation =
                                    JsonUtils.requireString(it, "reservation")?.let { ref ->
                                        BookResolution(
                                            ref
                                        )
                                    }
                                val policy =
                                    JsonUtils.requireString(it, "policy")?.let { p ->
                                        PolicyParser.parsePolicy(
                                            p
                                        )
                                    }

                                // A TDM object without a valid reservation is logged and dropped.
                                // A missing or unparseable policy does not drop it.
                                reservation?.let { r -> PlaceholderSpan(r, policy) } ?: run {
                                    io.sentry.config.ValueBase.y(
                                        mapper,
                                        PlaceholderSpan::class.java,
                                        "no valid reservation in TDM object",
                                        8
                                    )
                                    null
                                }
                            }

                            else -> null
                        }
                    }
                    val metaLayout = Layout.fromValue(metadata.remove("layout") as? String)

                    // "belongs_to" is read only when "belongsTo" is absent or is not an object.
                    // With neither present, the series map is empty.
                    val belongsTo =
                        (metadata.remove("belongsTo") as? JSONObject) ?: metadata.remove("belongs_to") as? JSONObject
                        ?: JSONObject()

                    // Keys whose value is JSON null are skipped. Every other key maps to its
                    // parsed contributors.
                    val series = belongsTo.keys().asSequence()
                        .filter { k -> !belongsTo.isNull(k) }
                        .associateWith { k ->
                            ContributorParser.parseSingleOrArrayLocalizedContributor(belongsTo.get(k), mapper)
                        }
                    TextLocation(
                        metaIdentifier, metaType,
                        metaConformsTo, metaTitle, metaSubtitle, metaSortAs,
                        metaModified, metaPublished, metaAccessibility, metaLanguage,
                        metaSubject, metaAuthors, metaTranslators, metaEditors, metaArtists,
                        metaIllustrators, metaLetterers, metaPencilers, metaColorists,
                        metaInkers, metaNarrators, metaContributors, metaPublishers, metaImprints,
                        metaReadingProgression, metaDescription, metaDuration, metaNumberOfPages,
                        series.toMap(),
                        metaTDM,
                        metaLayout,
                        JsonUtils.toMap(metadata)
                    )
                }
            }

            // Also reached when only the title is missing, so that case logs both the title
            // warning and this one.
            if (textLocation == null) {
                io.sentry.config.ValueBase.y(mapper, Publication::class.java, "[metadata] is required", 8)
                return null
            }

            val links =
                io.sentry.hints.i_2.n(json.remove("links") as? JSONArray, mapper)
            val readingOrder =
                io.sentry.hints.i_2.n((json.remove("readingOrder") ?: json.remove("spine")) as? JSONArray, mapper)
                    .filter { it.type != null }
            val resources =
                io.sentry.hints.i_2.n(json.remove("resources") as? JSONArray, mapper)
                    .filter { it.type != null }
            val tableOfContents =
                io.sentry.hints.i_2.n(json.remove("toc") as? JSONArray, mapper)
            // Runs after links, readingOrder, resources and toc have been removed from json, so
            // those keys are not read again as subcollections. This also means parsing changes the
            // caller's JSONObject.
            val subcollections = SubcollectionParser.parseSubcollections(json, mapper)
            return Publication(
                context,
                textLocation,
                links,
                readingOrder,
                resources,
                tableOfContents,
                subcollections
            )
        }

        /**
         * Only validates its arguments.
         */
        @JvmStatic
        fun requireClass(e: FlagValueProvider, kClass: ModelClass<*>) {
        }

        /**
         * Returns the response without its body.
         */
        @JvmStatic
        fun stripBody(response: HttpResponse?): HttpResponse? {
            // A null response, or one with no body, is returned as the same instance. Otherwise a
            // copy is built with the body cleared.
            return if (response != null && response.body != null) {
                response.newBuilder().run {
                    body = null
                    build()
                }
            } else {
                response
            }
        }

        /**
         * Id 24 reads a Boolean.
         */
        @JvmField
        val booleanFlagB = FlagValueProvider(24)

        /**
         * Id 23 reads a nullable String.
         */
        @JvmField
        val stringFlagB = FlagValueProvider(23)

        /**
         * Id 22 reads a Long narrowed to Int.
         */
        @JvmField
        val intFlagA = FlagValueProvider(22)

        /**
         * Id 20 reads a Long.
         */
        @JvmField
        val longFlagB = FlagValueProvider(20)

        /**
         * Id 18 reads a nullable String.
         */
        @JvmField
        val stringFlagA = FlagValueProvider(18)

        /**
         * Id 17 reads a Boolean.
         */
        @JvmField
        val booleanFlagA = FlagValueProvider(17)

        /**
         * Id 21 reads a Long.
         */
        @JvmField
        val longFlagC = FlagValueProvider(21)

        /**
         * Id 25 reads a Boolean.
         */
        @JvmField
        val booleanFlagC = FlagValueProvider(25)

        /**
         * Id 26 has no branch of its own and reads through the else branch.
         */
        @JvmField
        val booleanFlagD = FlagValueProvider(26)
    }
}
