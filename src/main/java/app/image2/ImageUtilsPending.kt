// Members of app.image2.ImageUtils that nothing in the app calls, moved out unchanged so the rest of the object
// compiles: an EPUB OPF package parser written against Readium's internals (XmlElement, PackageDocument, MetaTreeBuilder
// and the rest of its parser model), Compose's private change-list buffer (OperationBuffer: setStackValue, setStackValues), kotlinx-metadata's
// annotation-argument readers (whose unsigned-value constructors are private in kotlin-reflect) and kotlin-reflect's
// internal KCallableImpl helpers (unboxedBoundReceiver, isBound, isConstructor, isAnnotationConstructor).
// app/util10/CommonUtils.kt calls ImageUtils.isBound(ParamSpec) in another form (with getBoundReceiver and isAccessible,
// which exist nowhere); it does not reach this extension. This file is on build/excluded.txt until those classes exist.
package app.image2

import kotlin.reflect.jvm.internal.impl.km.KmAnnotationArgument as AnnotationArgument
import kotlin.reflect.jvm.internal.impl.km.KmAnnotation as AnnotationData
import kotlin.reflect.jvm.internal.impl.km.KmAnnotationArgument.AnnotationValue
import kotlin.reflect.jvm.internal.impl.km.KmAnnotationArgument.ArrayKClassValue
import kotlin.reflect.jvm.internal.impl.km.KmAnnotationArgument.ArrayValue
import kotlin.reflect.jvm.internal.impl.km.KmAnnotationArgument.BooleanValue
import kotlin.reflect.jvm.internal.impl.km.KmAnnotationArgument.ByteValue
import kotlin.reflect.jvm.internal.impl.km.KmAnnotationArgument.CharValue
import kotlin.reflect.jvm.internal.impl.km.KmAnnotationArgument.DoubleValue
import kotlin.reflect.jvm.internal.impl.km.KmAnnotationArgument.EnumValue
import kotlin.reflect.jvm.internal.impl.km.KmAnnotationArgument.FloatValue
import kotlin.reflect.jvm.internal.impl.km.KmAnnotationArgument.IntValue
import kotlin.reflect.jvm.internal.impl.km.KmAnnotationArgument.KClassValue
import kotlin.reflect.jvm.internal.impl.km.KmAnnotationArgument.LongValue
import kotlin.reflect.jvm.internal.impl.km.KmAnnotationArgument.ShortValue
import kotlin.reflect.jvm.internal.impl.km.KmAnnotationArgument.StringValue
import kotlin.reflect.jvm.internal.impl.km.KmAnnotationArgument.UByteValue
import kotlin.reflect.jvm.internal.impl.km.KmAnnotationArgument.UIntValue
import kotlin.reflect.jvm.internal.impl.km.KmAnnotationArgument.ULongValue
import kotlin.reflect.jvm.internal.impl.km.KmAnnotationArgument.UShortValue
import app.epub.EpubLink
import app.epub.EpubMeta
import app.epub.Itemref
import app.epub.ManifestItem
import app.epub.MetaBase
import app.epub.PackageDocument
import app.epub.PropertyResolver
import app.epub.SpineData
import app.epub.VocabType
import app.util7.InlineClassSupport
import app.utils.resolveClassName
import direction.ChapterItem
import direction.LinkHref
import direction.ReadingDirection
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.Flags as MetadataFlags
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation as ProtoAnnotation
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation.Argument.Value as ProtoAnnotationValue
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation.Argument.Value.Type
import metatree.MetaTreeBuilder
import kotlin.reflect.KParameter.Kind as ParameterKind
import direction.Href
import xmlparse.XmlElement
import changelist.OperationBuffer

private object ImageUtilsPending {
    /**
     * Returns null when metadata, manifest or spine is missing. The guide is optional.
     */
    @JvmStatic
    fun parseOpfPackage(document: XmlElement, filePath: Href): PackageDocument? {
        val packageNode = document
        val prefixAttr = packageNode.attribute("prefix")
        val prefixes: Map<String, String> = (if (prefixAttr != null) PropertyResolver.parsePrefixes(prefixAttr) else null)
            ?: emptyMap()
        // Map addition lets the document's own prefixes override predefined ones with the same
        // key.
        val prefixMap = PropertyResolver.predefinedPrefixes + prefixes

        val versionStr = packageNode.attribute("version")
        // A missing or non-numeric version is taken as 1.2, so the spine toc attribute is still
        // read.
        val version: Double = versionStr?.toDoubleOrNull() ?: 1.2
        val metadataNode = packageNode.childrenNamed("metadata", "http://www.idpf.org/2007/opf").firstOrNull()

        val initialMetaItems = metadataNode?.run {
            val metaElements = ArrayList<XmlElement>()
            val metaPropElements = ArrayList<XmlElement>()
            val linkElements = ArrayList<XmlElement>()
            val dcElements = ArrayList<XmlElement>()

            // Children outside the DC and OPF namespaces are ignored. OPF meta elements are split
            // by whether they carry a property attribute.
            children().forEach { childNode ->
                val namespace = childNode.namespace
                val localName = childNode.name
                when {
                    namespace == "http://purl.org/dc/elements/1.1/" -> {
                        dcElements.add(childNode)
                    }
                    namespace == "http://www.idpf.org/2007/opf" && localName == "meta" -> {
                        val property = childNode.attribute("property")
                        if (property == null) {
                            metaElements.add(childNode)
                        } else {
                            metaPropElements.add(childNode)
                        }
                    }
                    namespace == "http://www.idpf.org/2007/opf" && localName == "link" -> {
                        linkElements.add(childNode)
                    }
                }
            }

            // Entries with a blank property or blank text are dropped. Refines loses one leading
            // "#", so "#t1" becomes "t1".
            val refinedMapItems =
                metaPropElements.mapNotNull { metaPropNode ->
                    val property = metaPropNode.attribute("property")?.trim()?.takeIf { it.isNotEmpty() }
                        ?: return@mapNotNull null
                    val value = metaPropNode.text()?.trim()?.takeIf { it.isNotEmpty() }
                        ?: return@mapNotNull null
                    val resolvedProperty = PropertyResolver.resolveProperty(property, prefixMap, VocabType.META)
                    val scheme = metaPropNode.attribute("scheme")?.trim()?.takeIf { it.isNotEmpty() }
                        ?.let { PropertyResolver.resolveProperty(it, prefixMap, null) }
                    val refines = metaPropNode.attribute("refines")?.removePrefix("#")
                    EpubMeta(
                        metaPropNode.id(),
                        refines,
                        null,
                        resolvedProperty,
                        value,
                        metaPropNode.lang,
                        scheme,
                        4,
                    )
                }

            // Holds the properties set by metas that refine nothing. Name/content metas with the
            // same resolved property are dropped below, so the property form wins.
            val noRefineMapItems =
                refinedMapItems
                    .filter { it.refines == null }
                    .map { it.property }
                    .toSet()

            val basicMapItems =
                metaElements
                    .mapNotNull { metaNode ->
                        val name = metaNode.attribute("name")?.trim()?.takeIf { it.isNotEmpty() }
                            ?: return@mapNotNull null
                        val content = metaNode.attribute("content")?.trim()?.takeIf { it.isNotEmpty() }
                            ?: return@mapNotNull null
                        EpubMeta(
                            metaNode.id(),
                            null,
                            null,
                            PropertyResolver.resolveProperty(name, prefixMap, null),
                            content,
                            metaNode.lang,
                            null,
                            68,
                        )
                    }
                    .filterNot { noRefineMapItems.contains(it.property) }
                    .plus(refinedMapItems)

            val dcMapItems =
                dcElements.mapNotNull { dcNode ->
                    val value = dcNode.text()?.trim()?.takeIf { it.isNotEmpty() }
                        ?: return@mapNotNull null
                    val localName = dcNode.name
                    // The property comes from the element's local name; dc:title becomes the terms
                    // "title" property.
                    var property = "http://purl.org/dc/terms/$localName"
                    when (localName) {
                        "contributor",
                        "creator",
                        "publisher",
                        -> {
                            // opf:file-as and opf:role become child metas of the contributor,
                            // creator or publisher entry.
                            val fileAs =
                                dcNode.attributeNs("file-as", "http://www.idpf.org/2007/opf")
                                    ?.let {
                                        EpubMeta(
                                            dcNode.id(),
                                            null,
                                            null,
                                            "http://idpf.org/epub/vocab/package/meta/#file-as",
                                            it,
                                            dcNode.lang,
                                            null,
                                            70,
                                        )
                                    }
                            val role =
                                dcNode.attributeNs("role", "http://www.idpf.org/2007/opf")
                                    ?.let {
                                        EpubMeta(
                                            dcNode.id(),
                                            null,
                                            null,
                                            "http://idpf.org/epub/vocab/package/meta/#role",
                                            it,
                                            dcNode.lang,
                                            null,
                                            70,
                                        )
                                    }

                            val metas = listOfNotNull(fileAs, role)
                            EpubMeta(
                                dcNode.id(),
                                null,
                                metas,
                                property,
                                value,
                                dcNode.lang,
                                null,
                                66,
                            )
                        }
                        "date" -> {
                            // A date marked with the modification event is stored as the modified
                            // property instead of date.
                            if (dcNode.attributeNs("event", "http://www.idpf.org/2007/opf") == "modification") {
                                property = "http://purl.org/dc/terms/modified"
                            }
                            EpubMeta(
                                dcNode.id(),
                                null,
                                null,
                                property,
                                value,
                                dcNode.lang,
                                null,
                                70,
                            )
                        }
                        else ->
                            EpubMeta(
                                dcNode.id(),
                                null,
                                null,
                                property,
                                value,
                                dcNode.lang,
                                null,
                                70,
                            )
                    }
                }
                .plus(basicMapItems)

            // Links without href are dropped. A missing rel or properties attribute gives an empty
            // list. The final order is links, DC items, name/content metas, then property metas.
            val linkMapItems: List<MetaBase> =
                linkElements
                    .mapNotNull { linkNode ->
                        val resolvedHref = linkNode.attribute("href")?.let { it.resolveClassName() }
                            ?: return@mapNotNull null
                        val rel =
                            (linkNode.attribute("rel") ?: "")
                                .let { PropertyResolver.splitProperties(it) }
                                .map { PropertyResolver.resolveProperty(it, prefixMap, VocabType.LINK) }
                        val properties =
                            (linkNode.attribute("properties") ?: "")
                                .let { PropertyResolver.splitProperties(it) }
                                .map { PropertyResolver.resolveProperty(it, prefixMap, VocabType.LINK) }
                        val mediaType = linkNode.attribute("media-type")
                        val refines = linkNode.attribute("refines")?.removePrefix("#")
                        EpubLink(
                            linkNode.id(),
                            refines,
                            emptyList(),
                            LinkHref(filePath.resolve(resolvedHref)),
                            rel.toSet(),
                            mediaType?.let {
                                com.google.android.gms.internal.measurement.b4_2.x(it)
                            },
                            properties,
                        )
                    }
                    .plus(dcMapItems)

            // items refining another item are attached to it instead of being listed on their own
            val ids = linkMapItems.mapNotNull { it.id() }
            // A refines value that matches no id leaves the item at the top level.
            val topLevelItems = linkMapItems.filterNot { it.refines() != null && it.refines() in ids }
            val refinements = linkMapItems.groupBy { it.refines() }
            topLevelItems.map { MetaTreeBuilder.toMetaItem(it, refinements, emptySet()) }
        } ?: return null

        val manifest = packageNode.childrenNamed("manifest", "http://www.idpf.org/2007/opf").firstOrNull() ?: return null
        val spine = packageNode.childrenNamed("spine", "http://www.idpf.org/2007/opf").firstOrNull() ?: return null
        val guide = packageNode.childrenNamed("guide", "http://www.idpf.org/2007/opf").firstOrNull()
        val uniqueId = packageNode.attribute("unique-identifier")
        val itemNodes = manifest.childrenNamed("item", "http://www.idpf.org/2007/opf")

        val manifestItems =
            itemNodes.mapNotNull { itemNode ->
                val resolvedHref =
                    itemNode.attribute("href")?.let { it.resolveClassName() }
                        ?: return@mapNotNull null
                val url = filePath.resolve(resolvedHref)
                val properties =
                    (itemNode.attribute("properties") ?: "")
                        .let { PropertyResolver.splitProperties(it) }
                        .map { PropertyResolver.resolveProperty(it, prefixMap, VocabType.ITEM) }
                ManifestItem(
                    url,
                    itemNode.id(),
                    itemNode.attribute("fallback"),
                    itemNode.attribute("media-overlay"),
                    itemNode.attribute("media-type"),
                    properties,
                )
            }

        val rawSpineItems = spine.childrenNamed("itemref", "http://www.idpf.org/2007/opf")

        // Itemrefs without idref are dropped.
        val spineItems =
            rawSpineItems.mapNotNull { spineChild ->
                val idRefStr = spineChild.attribute("idref")
                    ?: return@mapNotNull null
                // Only the exact value "no" makes an itemref non-linear. A missing or other value
                // counts as linear.
                val notLinear = spineChild.attribute("linear") == "no"
                val rawProps =
                    (spineChild.attribute("properties") ?: "")
                        .let { PropertyResolver.splitProperties(it) }
                        .map { PropertyResolver.resolveProperty(it, prefixMap, VocabType.ITEMREF) }
                Itemref(
                    idRefStr,
                    !notLinear,
                    rawProps,
                )
            }

        // Any value other than "rtl" or "ltr", or none at all, leaves the direction unset.
        val packageDirection = when (spine.attribute("page-progression-direction")) {
            "rtl" -> ReadingDirection.RTL
            "ltr" -> ReadingDirection.LTR
            else -> null
        }
        // toc is kept only for versions below 3.0. A 2.0 package keeps it, while a 3.0 package
        // drops it.
        val toc =
            if (version < 3.0) {
                spine.attribute("toc")
            } else {
                null
            }

        val spineMetadata = SpineData(spineItems, packageDirection, toc)
        // A missing guide gives an empty list, and references without href are skipped.
        val referenceList = guide?.run {
            val guideReferenceNodes = childrenNamed("reference", "http://www.idpf.org/2007/opf")

            guideReferenceNodes.mapNotNull { childNode ->
                val resolvedHref =
                    childNode.attribute("href")?.let { it.resolveClassName() }
                        ?: return@mapNotNull null
                val url = filePath.resolve(resolvedHref)
                val chapterItemTypes =
                    childNode.attribute("type")
                        ?.let {
                            // Older guide type names are mapped to their vocabulary spellings
                            // before resolving, e.g. "text" becomes "bodymatter". Unknown types
                            // pass through unchanged.
                            when (it) {
                                "title-page" -> "titlepage"
                                "acknowledgements" -> "acknowledgments"
                                "text" -> "bodymatter"
                                "notes" -> "endnotes"
                                else -> it
                            }
                        }
                        ?.let { setOf(PropertyResolver.resolveProperty(it, prefixMap, VocabType.TYPE)) }
                        ?: emptySet()

                ChapterItem(
                    url,
                    null,
                    childNode.attribute("title"),
                    chapterItemTypes,
                    null,
                    114,
                )
            }
        } ?: emptyList<ChapterItem>()

        return PackageDocument(
            filePath,
            version,
            uniqueId,
            initialMetaItems,
            manifestItems,
            spineMetadata,
            referenceList,
        )
    }
    /**
     * Slot i counts from the first object argument of the last opcode. With objectArgsSize 10 and
     * a last opcode taking 3 objects, the base is 7, so i = 1 writes slot 8. At least one opcode
     * must be present, and i must be below that opcode's objectCount.
     */
    @JvmStatic
    fun OperationBuffer.setStackValue(i: Int, value: Any?) {
        objectArgs[objectArgsSize - opCodes[opCodesSize - 1].objectCount + i] = value
    }

    @JvmStatic
    fun readAnnotation(h: ProtoAnnotation, strings: NameTable): AnnotationData {
        // Arguments whose value reads as null are left out of the map. If an argument name
        // repeats, the last one wins.
        return AnnotationData(strings.getQualifiedString(h.id), h.argumentList
            .mapNotNull { v ->
                readAnnotationValue(v.value, strings)?.let { strings.getString(v.nameId) to it }
            }
            .toMap())
    }

    /**
     * Returns `null` if the value has no [Type].
     */
    @JvmStatic
    fun readAnnotationValue(value: ProtoAnnotationValue, strings: NameTable): AnnotationArgument? =
            value.run {
                // Returns null only when type is null. Unsigned flags are valid only on BYTE,
                // SHORT, INT and LONG; any other type throws.
                when {
                    MetadataFlags.IS_UNSIGNED.get(flags) -> when (type) {
                        // The raw value is a Long, and toByte keeps only the low 8 bits. An
                        // unsigned 255 is stored as the byte -1, which reads as 255 when unsigned.
                        Type.BYTE -> UByteValue(intValue.toByte())
                        Type.SHORT -> UShortValue(intValue.toShort())
                        Type.INT -> UIntValue(intValue.toInt())
                        // Unsigned LONG keeps all 64 raw bits. Values above Long.MAX_VALUE
                        // therefore show up as negative Longs.
                        Type.LONG -> ULongValue(intValue)
                        else -> error("Cannot read value of unsigned type: $type")
                    }
                    else -> when (type) {
                        Type.BYTE -> ByteValue(intValue.toByte())
                        Type.SHORT -> ShortValue(intValue.toShort())
                        Type.INT -> IntValue(intValue.toInt())
                        Type.LONG -> LongValue(intValue)
                        Type.CHAR -> CharValue(intValue.toInt().toChar())
                        Type.FLOAT -> FloatValue(floatValue)
                        Type.DOUBLE -> DoubleValue(doubleValue)
                        // Any nonzero raw value counts as true.
                        Type.BOOLEAN -> BooleanValue(intValue != 0L)
                        Type.STRING -> StringValue(strings.getString(stringValue))
                        Type.CLASS -> {
                            val className = strings.getQualifiedString(classId)
                            // A dimension count of 0 means a plain class reference. Any higher
                            // count is kept as an array of that depth.
                            if (arrayDimensionCount == 0) {
                                KClassValue(className)
                            } else {
                                ArrayKClassValue(className, arrayDimensionCount)
                            }
                        }
                        Type.ENUM -> EnumValue(strings.getQualifiedString(classId), strings.getString(enumValueId))
                        Type.ANNOTATION -> AnnotationValue(readAnnotation(annotation, strings))
                        // Elements that read as null are dropped, so the array can be shorter than
                        // in the metadata.
                        Type.ARRAY -> ArrayValue(arrayElementList
                            .mapNotNull { v: ProtoAnnotationValue ->
                                readAnnotationValue(v, strings)
                            })
                        null -> null
                    }
                }
            }

    /**
     * Returns the bound receiver, unboxed through its inline class when the callable has a single
     * non-value parameter of such a type.
     */
    @JvmStatic
    fun CallableImpl.unboxedBoundReceiver(): Any? {
        val boundReceiver = boundReceiver()
        // Inline class members are left alone. Otherwise, singleOrNull gives null when there are
        // zero or several non-value parameters, so only a single receiver of an inline class type
        // is unboxed.
        if (this !is FunctionImpl || !InlineClassSupport.isInlineClassMember(this)) {
            val receiverParameter = parameters().singleOrNull { it.kind() != ParameterKind.VALUE }
            val type = receiverParameter?.type()
            if (type != null) {
                val inlineClass = InlineClassSupport.inlineClassOf(type)
                if (inlineClass != null) {
                    return InlineClassSupport.unboxMethod(inlineClass, this).invoke(boundReceiver)
                }
            }
            return boundReceiver
        }
        return boundReceiver
    }

    @JvmStatic
    fun CallableImpl.isAnnotationConstructor(): Boolean =
        isConstructor() && container().jClass().isAnnotation

    /**
     * An unbound reference reports the NO_RECEIVER sentinel, so any other receiver, even null,
     * counts as bound.
     */
    @JvmStatic
    fun CallableImpl.isBound(): Boolean =
        boundReceiver() != kotlin.jvm.internal.CallableReference.NO_RECEIVER

    /**
     * "<init>" is the JVM name of every constructor.
     */
    @JvmStatic
    fun CallableImpl.isConstructor(): Boolean = name == "<init>"

    @JvmStatic
    inline fun OperationBuffer.setStackValues(i: Int, value1: Any?, j: Int, value2: Any?) {
        // Both writes share one base, so i and j are offsets within the same last opcode.
        val base = objectArgsSize - opCodes[opCodesSize - 1].objectCount
        objectArgs[i + base] = value1
        objectArgs[base + j] = value2
    }

}
