package direction

import entity.store.serializers.LayoutType
import kotlin.reflect.KClass

/**
 * An opened publication: its [manifest] (metadata, reading order, table of contents) and the
 * [services] that came with it (positions, content protection and so on), looked up by type with
 * [findService].
 */
class Publication(
    val manifest: Manifest,
    private val services: List<Any> = emptyList(),
) {

    /** The publication's profiles, such as EPUB. */
    enum class Profile { EPUB }

    /** The title, [identifier] and [layout] of a publication and the [conformsTo] profiles it declares. */
    data class Metadata(
        val identifier: String? = null,
        val title: String? = null,
        val layout: LayoutType? = null,
        val conformsTo: Set<Profile> = emptySet(),
        /** The language the text is given in (the package's dc:language), or null when it declares none. */
        val translation: Translation? = null,
    )

    /** A publication's text language, as its BCP 47 tag (e.g. "zh-Hant"). */
    data class Translation(private val tag: String) {
        fun code(): String = tag
    }

    /** The [metadata], the resources in [readingOrder] and the table of contents ([tocItems]). */
    data class Manifest(
        val metadata: Metadata = Metadata(),
        val readingOrder: List<ChapterItem> = emptyList(),
        val tocItems: List<ChapterItem> = emptyList(),
    )

    val metadata: Metadata get() = manifest.metadata

    val readingOrder: List<ChapterItem> get() = manifest.readingOrder

    /** True when the publication declares [profile]. */
    fun conformsTo(profile: Profile): Boolean = profile in metadata.conformsTo

    /** The first service that is a [serviceType], or null when the publication has none. */
    fun <T : Any> findService(serviceType: KClass<T>): T? =
        services.firstOrNull { serviceType.isInstance(it) }?.let { serviceType.java.cast(it) }

    /**
     * A locator at the start of the resource [link] points to (or at its fragment), or null when
     * the media type of that resource is unknown. Total progression is the resource's share of the
     * reading order before it.
     */
    fun locatorFromLink(link: ChapterItem): Locator? {
        val fragment = link.href.fragment
        val resourceHref = link.href.toString().substringBefore('#')
        val index = readingOrder.indexOfFirst { it.href.toString().substringBefore('#') == resourceHref }
        val resource = readingOrder.getOrNull(index)
        val mediaType = resource?.mediaType ?: link.mediaType ?: return null
        return Locator(
            href = resource?.href ?: link.href,
            mediaType = mediaType,
            title = link.title ?: resource?.title,
            locations = Locator.Locations(
                fragments = listOfNotNull(fragment),
                progression = if (fragment == null) 0.0 else null,
                totalProgression = if (index >= 0) index.toDouble() / readingOrder.size else null,
            ),
        )
    }
}
