/*
 * Converts BookNoteCountEntity to and from a six-element kotlinx.serialization structure:
 * resourceId, cover, name, count, authors and authorEntityList at indexes 0 to 5. serialize writes
 * an element only when it differs from its default (an empty string, 0L or null) or when the
 * format asks for defaults. deserialize collects decoded values into locals seeded with the same
 * defaults. It then builds the entity with the no-argument constructor and assigns properties, so
 * the class needs an empty constructor and mutable fields. The descriptor, childSerializers and
 * both methods share one index order.
 */
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.entity

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import com.pelnetec.talnenia.entity.BookNoteCountEntity
import com.pelnetec.talnenia.entity.store.AuthorEntity
import kotlinx.serialization.internal.ArrayListSerializer

object BookNoteCountEntitySerializer : GeneratedSerializer<BookNoteCountEntity> {
    /** The serializer of authorEntityList (index 5), built on first use. */
    @Suppress("UNCHECKED_CAST")
    private val authorEntityListSerializer: KSerializer<ArrayList<AuthorEntity>> by lazy {
        // Each list entry is handled by AuthorEntity's own serializer.
        ArrayListSerializer(AuthorEntity.serializer()) as KSerializer<ArrayList<AuthorEntity>>
    }

    override val descriptor: SerialDescriptor by lazy<SerialDescriptor> {
        // The 6 must equal the number of addElement calls below.
        val _descriptor = PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.BookNoteCountEntity",this,6)

        // Every element is optional, so a key missing from the input keeps its default on decode.
        _descriptor.addElement("resourceId",true)
        _descriptor.addElement("cover",true)
        _descriptor.addElement("name",true)
        _descriptor.addElement("count",true)
        // authors at index 4 is a String, separate from the structured authorEntityList at index
        // 5.
        _descriptor.addElement("authors",true)
        _descriptor.addElement("authorEntityList",true)
        _descriptor

    }

    /**
     * Element 5 wraps the author list serializer in nullable, which matches the null default
     * of authorEntityList.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        // Entries follow descriptor indexes 0 to 5, with a Long at index 3 for count.
        return arrayOf(
            StringSerializer,
            StringSerializer,
            StringSerializer,
            LongSerializer,
            StringSerializer,
            authorEntityListSerializer.nullable
        )
    }

    override fun serialize(encoder: Encoder, 	value: BookNoteCountEntity) {
        	    val output = encoder.beginStructure(this.descriptor)
        			    // Example: a resourceId of "" is left out, while any other string is
        			    // written at index 0.
        			    if(output.shouldEncodeElementDefault(this.descriptor,0) || value.resourceId != "")
            		        output.encodeStringElement(this.descriptor, 0, value.resourceId)
   		    if(output.shouldEncodeElementDefault(this.descriptor,1) || value.cover != "")
            		        output.encodeStringElement(this.descriptor, 1, value.cover)
   		    if(output.shouldEncodeElementDefault(this.descriptor,2) || value.name != "")
            		        output.encodeStringElement(this.descriptor, 2, value.name)
   		    // Example: a count of 0L is left out, while a count of 3L is written as a long at
   		    // index 3.
   		    if(output.shouldEncodeElementDefault(this.descriptor,3) || value.count != 0L)
            		        output.encodeLongElement(this.descriptor, 3, value.count)
   		    if(output.shouldEncodeElementDefault(this.descriptor,4) || value.authors != "")
            		        output.encodeStringElement(this.descriptor, 4, value.authors)
   		    // Only a non-null list is written unless defaults are encoded; an empty but non-null
   		    // list still counts as set and is written.
   		    if(output.shouldEncodeElementDefault(this.descriptor,5) || value.authorEntityList != null)
            		        output.encodeNullableSerializableElement(this.descriptor, 5, authorEntityListSerializer, value.authorEntityList)
   		// endStructure closes the object opened by beginStructure and must come after every
   		// element.
   		output.endStructure(this.descriptor)
    }

    override fun deserialize(decoder: Decoder): BookNoteCountEntity {
        	    val input = decoder.beginStructure(this.descriptor)
   	    // Each seed matches the serialize default, so an element that serialize omitted decodes
   	    // back to the same value.
   	    var  _resourceId: String = ""
            		    var  _cover: String = ""
            		    var  _name: String = ""
            		    var  _count: Long = 0L
            		    var  _authors: String = ""
            		    var  _authorEntityList: ArrayList<AuthorEntity>? = null
            		var var_continue = true
        		// Loops one element per pass until DECODE_DONE. Elements may come in any order,
        		// and a repeated index overwrites the earlier value.
        		while (var_continue) {
		run read_elements@{
   		        	// A value of DECODE_DONE means no more elements. Any other index outside 0..5 throws
   		        	// UnknownFieldException.
   		        	val index = input.decodeElementIndex(this.descriptor)
   		        	if(index == CompositeDecoder.DECODE_DONE) {
           		    		var_continue =  false
           		    		return@read_elements
           		    	}
		        	when (index) {
		            	0 -> _resourceId = input.decodeStringElement(this.descriptor,index)
			    1 -> _cover = input.decodeStringElement(this.descriptor,index)
			    2 -> _name = input.decodeStringElement(this.descriptor,index)
			    // count is read as a long, matching LongSerializer in childSerializers.
			    3 -> _count = input.decodeLongElement(this.descriptor,index)
			    4 -> _authors = input.decodeStringElement(this.descriptor,index)
			    // The current list is passed as the previous value; a null in the input yields
			    // null.
			    5 -> _authorEntityList = input.decodeNullableSerializableElement(this.descriptor,index, authorEntityListSerializer, _authorEntityList)
			    else -> throw UnknownFieldException(index)
			}
		}
	}
   		// Closes the structure before the result is built.
   		input.endStructure(this.descriptor)
   		    	// Built with the no-argument constructor and filled by assignment, so each
   		    	// assigned property must be a var.
   		    	val _set = BookNoteCountEntity()
   		_set.resourceId = _resourceId
   _set.cover = _cover
   _set.name = _name
   _set.count = _count
   _set.authors = _authors
   return _set
    }

}
