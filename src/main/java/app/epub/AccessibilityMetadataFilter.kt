/*
 * Splits a list of metadata items into the entries that one category claims and the rest, with
 * kind choosing the category. Kind 0 parses conformance profiles out of conformsTo properties and
 * links. Kinds 1 to 5, and any other value, pass the list to MetadataParsing with a fixed property
 * URI.
 */
package app.epub

import metadata.MetadataParsing

class AccessibilityMetadataFilter(@JvmField val kind: Int) : MetadataFilter {

    constructor(accessibilityType: ConformanceParser?) : this(0)

    override fun mapItems(list: List<Any>): Pair<*, *> {
        return when (kind) {
            0 -> {
                // Each element is cast to MetadataItem, so a list holding any other type throws
                // ClassCastException here.
                val tagged = list.map { element ->
                    val item = element as MetadataItem
                    val profile = if (item is MetaProperty && item.property == "http://purl.org/dc/terms/conformsTo") {
                        ConformanceParser.parse(item.value)
                    } else if (item is MetaLink) {
                        if (item.rels.contains("http://purl.org/dc/terms/conformsTo")) {
                            ConformanceParser.parse(item.href.url.toString())
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                    Pair(item, profile)
                }
                // An item counts as matched only when parse returned non-null, so a conformsTo
                // item for which parse returns null joins the unmatched items.
                val (withProfile, withoutProfile) = tagged.partition { it.second != null }
                val split = Pair(withProfile.mapNotNull { it.second }, withoutProfile)
                // The result pairs the parsed profiles with the leftover original items, not with
                // the tagged pairs.
                Pair(split.first, split.second.map { it.first })
            }
            1 -> MetadataParsing.partitionByProperties(list, arrayOf("http://schema.org/accessibilitySummary"), null)
            2 -> MetadataParsing.partitionByProperty(list, "http://schema.org/accessMode")
            3 -> MetadataParsing.partitionByProperty(list, "http://schema.org/accessibilityFeature")
            4 -> MetadataParsing.partitionByProperty(list, "http://schema.org/accessibilityHazard")
            5 -> MetadataParsing.partitionByProperty(list, "http://www.idpf.org/epub/vocab/package/a11y/#exemption")
            else -> MetadataParsing.partitionByProperties(list, arrayOf("http://www.idpf.org/vocab/rendition/#layout"), null)
        }
    }
}
