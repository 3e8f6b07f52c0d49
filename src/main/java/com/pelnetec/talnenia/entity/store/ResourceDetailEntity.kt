/*
 * Holds one store resource's detail as mutable fields with defaults, and keeps in its companion a
 * 26-slot table of list serializers, each built on first use, for the five list-typed elements;
 * reading any other slot throws IllegalArgumentException.
 */
package com.pelnetec.talnenia.entity.store

import entity.store.serializers.ResourceDetailEntitySerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.internal.ArrayListSerializer

/**
 * A store resource's detail, read and written by ResourceDetailEntitySerializer (26 elements; the
 * defaults here are the ones that serializer fills in for absent elements).
 */
@Serializable(with = ResourceDetailEntitySerializer::class)
class ResourceDetailEntity {
    var resourceId: String = ""
    var resourceTypeId: String = ""
    var name: String? = ""
    var abbrName: String = ""
    var description: String = ""
    var copyright: String = ""
    var cover: String? = ""
    var dataFileName: String = ""
    var language: String = ""
    var status: Int = 0
    /**
     * files and attributes default to null, unlike authors and categories, which start as empty
     * lists.
     */
    var files: List<FileEntity>? = null
    var authors: List<AuthorEntity> = ArrayList()
    var categories: ArrayList<CategoryEntity> = ArrayList()
    var attributes: List<ResourceAttributeEntity>? = null
    var productId: Long = 0L
    var price: Float = 0F
    var originalPrice: Float = 0F
    var allowTranslation: Int = 1
    var allowTts: Int = 1
    var availableForWdBible: Int = 0
    var trialPercent: Int = 0
    var trialToc: ArrayList<TrialTocNodeEntity> = ArrayList()
    var trialAvailable: Boolean = false
    var trialUnavailableReason: String = ""
    var resourceTrialEnabled: Boolean = true
    var canDownload: Boolean? = null

    companion object {
        /** Serializers of the list elements by element index: files 10, authors 11, categories 12, attributes 13, trialToc 21. */
        val lazySerializers: Array<Lazy<KSerializer<*>>> = Array(26) { index ->
            lazy(LazyThreadSafetyMode.PUBLICATION) {
                // PUBLICATION mode lets concurrent first reads each build a serializer, but every
                // reader then gets the single value stored first.
                when (index) {
                    10 -> ListSerializer(FileEntity.serializer())
                    11 -> ListSerializer(AuthorEntity.serializer())
                    // categories and trialToc (index 21) use ArrayListSerializer to match their
                    // ArrayList field types, while the other lists use ListSerializer.
                    12 -> ArrayListSerializer(CategoryEntity.serializer())
                    13 -> ListSerializer(ResourceAttributeEntity.serializer())
                    21 -> ArrayListSerializer(TrialTocNodeEntity.serializer())
                    else -> throw IllegalArgumentException("element $index is not a list")
                }
            }
        }
    }
}
