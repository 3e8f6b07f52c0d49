/*
 * Converts SyncDataEntity to and from a nine-element kotlinx.serialization structure. Its element
 * order differs from the property order in SyncDataEntity: dataId, remoteId and conflictRemoteId
 * come first, and syncKey sits at index 3. serialize skips each element equal to its default
 * unless the format asks for defaults. deserialize seeds locals with those same defaults, reads
 * elements in any order, then fills a blank entity through its no-argument constructor. A change
 * to any element's index, type or default must be made in the descriptor, childSerializers,
 * serialize and deserialize alike.
 */
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.entity

import app.constants.DataStatus
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

object SyncDataEntitySerializer : GeneratedSerializer<SyncDataEntity> {
    override val descriptor: SerialDescriptor by lazy<SerialDescriptor> {
        // The 9 must equal the number of addElement calls below.
        val _descriptor = PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.SyncDataEntity",this,9)

        // Every element is optional, so a key missing from the input keeps its default on decode.
        _descriptor.addElement("dataId",true)
        _descriptor.addElement("remoteId",true)
        _descriptor.addElement("conflictRemoteId",true)
        // syncKey is index 3 here, although SyncDataEntity declares it first.
        _descriptor.addElement("syncKey",true)
        _descriptor.addElement("dataType",true)
        _descriptor.addElement("dataStatus",true)
        _descriptor.addElement("operationType",true)
        _descriptor.addElement("data",true)
        _descriptor.addElement("syncData",true)
        _descriptor

    }

    /**
     * Types by index: strings at 0 to 2, a Long for syncKey at 3, a string at 4, Ints for
     * dataStatus and operationType at 5 and 6, and strings at 7 and 8.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            StringSerializer,
            StringSerializer,
            StringSerializer,
            LongSerializer,
            StringSerializer,
            IntSerializer,
            IntSerializer,
            StringSerializer,
            StringSerializer
        )
    }

    override fun serialize(encoder: Encoder, 	value: SyncDataEntity) {
        	    val output = encoder.beginStructure(this.descriptor)
        			    // Example: a dataId of "" is left out, while any other string is written
        			    // at index 0.
        			    if(output.shouldEncodeElementDefault(this.descriptor,0) || value.dataId != "")
            		        output.encodeStringElement(this.descriptor, 0, value.dataId)
   		    if(output.shouldEncodeElementDefault(this.descriptor,1) || value.remoteId != "")
            		        output.encodeStringElement(this.descriptor, 1, value.remoteId)
   		    if(output.shouldEncodeElementDefault(this.descriptor,2) || value.conflictRemoteId != "")
            		        output.encodeStringElement(this.descriptor, 2, value.conflictRemoteId)
   		    // Example: a syncKey of 0L is left out, while a syncKey of 42L is written as a long at
   		    // index 3.
   		    if(output.shouldEncodeElementDefault(this.descriptor,3) || value.syncKey != 0L)
            		        output.encodeLongElement(this.descriptor, 3, value.syncKey)
   		    if(output.shouldEncodeElementDefault(this.descriptor,4) || value.dataType != "")
            		        output.encodeStringElement(this.descriptor, 4, value.dataType)
   		    // The default here is DataStatus.NORMAL.value, not 0. This check and the decode seed
   		    // must use the same constant. A status equal to NORMAL is left out, while any other
   		    // status is written.
   		    if(output.shouldEncodeElementDefault(this.descriptor,5) || value.dataStatus != DataStatus.NORMAL.value)
            		        output.encodeIntElement(this.descriptor, 5, value.dataStatus)
   		    // operationType defaults to 0, so only a non-zero type is written unless defaults are
   		    // encoded.
   		    if(output.shouldEncodeElementDefault(this.descriptor,6) || value.operationType != 0)
            		        output.encodeIntElement(this.descriptor, 6, value.operationType)
   		    if(output.shouldEncodeElementDefault(this.descriptor,7) || value.data != "")
            		        output.encodeStringElement(this.descriptor, 7, value.data)
   		    if(output.shouldEncodeElementDefault(this.descriptor,8) || value.syncData != "")
            		        output.encodeStringElement(this.descriptor, 8, value.syncData)
   		// Closes the object after all nine elements.
   		output.endStructure(this.descriptor)
    }

    override fun deserialize(decoder: Decoder): SyncDataEntity {
        	    // Opens the structure that the decode loop reads.
        	    val input = decoder.beginStructure(this.descriptor)
   	    var  _dataId: String = ""
        		    var  _remoteId: String = ""
        		    var  _conflictRemoteId: String = ""
        		    // Seeded to match the property defaults in SyncDataEntity, so an omitted
        		    // element comes back as the same value.
        		    var  _syncKey: Long = 0L
        		    var  _dataType: String = ""
        		    // Uses the same constant as serialize, so a NORMAL status that was left out
        		    // decodes back to NORMAL.
        		    var  _dataStatus: Int = DataStatus.NORMAL.value
        		    var  _operationType: Int = 0
        		    var  _data: String = ""
        		    var  _syncData: String = ""
            		var var_continue = true
        		// Decodes one element per pass until DECODE_DONE; a repeated index overwrites the
        		// earlier value.
        		while (var_continue) {
		run read_elements@{
   		        	// A value of DECODE_DONE ends the loop. Indexes outside 0..8 throw
   		        	// UnknownFieldException.
   		        	val index = input.decodeElementIndex(this.descriptor)
   		        	if(index == CompositeDecoder.DECODE_DONE) {
           		    		var_continue =  false
           		    		return@read_elements
           		    	}
		        	when (index) {
		            	0 -> _dataId = input.decodeStringElement(this.descriptor,index)
			    1 -> _remoteId = input.decodeStringElement(this.descriptor,index)
			    2 -> _conflictRemoteId = input.decodeStringElement(this.descriptor,index)
			    // syncKey is read as a long and dataStatus and operationType as ints, matching
			    // childSerializers.
			    3 -> _syncKey = input.decodeLongElement(this.descriptor,index)
			    4 -> _dataType = input.decodeStringElement(this.descriptor,index)
			    5 -> _dataStatus = input.decodeIntElement(this.descriptor,index)
			    6 -> _operationType = input.decodeIntElement(this.descriptor,index)
			    7 -> _data = input.decodeStringElement(this.descriptor,index)
			    8 -> _syncData = input.decodeStringElement(this.descriptor,index)
			    else -> throw UnknownFieldException(index)
			}
		}
	}
   		// Closes the structure before the entity is built.
   		input.endStructure(this.descriptor)
   		    	// A blank entity is filled by assignment. Every local is copied, so an element
   		    	// missing from the input ends as its seed above.
   		    	val _set = SyncDataEntity()
   		_set.dataId = _dataId
   _set.remoteId = _remoteId
   _set.conflictRemoteId = _conflictRemoteId
   _set.syncKey = _syncKey
   _set.dataType = _dataType
   _set.dataStatus = _dataStatus
   _set.operationType = _operationType
   _set.data = _data
   _set.syncData = _syncData
   return _set
    }

}
