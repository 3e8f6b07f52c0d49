/*
 * Converts a cart product entity to and from any kotlinx.serialization format by hand. The
 * descriptor's nineteen element indexes are the shared key between the three methods. serialize
 * walks the fields in index order and writes only those that differ from their defaults, unless
 * the format asks for defaults. deserialize reads elements in whatever order the input gives,
 * marks each seen index in a bit mask, then fills a fresh entity and uses the same defaults for
 * every index left unseen. childSerializers repeats the element types in the same order, so
 * adding, removing or reordering a field means changing the descriptor, both methods and that
 * array together.
 */
package entity.store.serializers

import com.pelnetec.talnenia.entity.coupon.CouponEntity
import com.pelnetec.talnenia.entity.store.ActivityEntity
import com.pelnetec.talnenia.entity.store.AuthorEntity as AuthorBaseEntity
import com.pelnetec.talnenia.entity.store.CartProductEntity
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class)
public object CartProductEntitySerializer : GeneratedSerializer<CartProductEntity> {
  /**
   * Element names are the serial keys, and three differ from the property they fill: "authors"
   * feeds authorList, "coupons" feeds couponsList and "activities" feeds activitiesList. Every
   * element is optional, so input may omit any of them, and only authors is nullable.
   */
  override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.pelnetec.talnenia.entity.store.CartProductEntity") {
      element("id", Long.serializer().descriptor, isOptional = true)
      element("productId", Long.serializer().descriptor, isOptional = true)
      element("cover", String.serializer().descriptor, isOptional = true)
      element("title", String.serializer().descriptor, isOptional = true)
      element("authors", ListSerializer(AuthorBaseEntity.serializer()).nullable.descriptor, isOptional = true)
      element("currency", String.serializer().descriptor, isOptional = true)
      element("putInPrice", Float.serializer().descriptor, isOptional = true)
      element("priceCNY", Float.serializer().descriptor, isOptional = true)
      element("currentPrice", Float.serializer().descriptor, isOptional = true)
      element("originalPrice", Float.serializer().descriptor, isOptional = true)
      element("discount", Float.serializer().descriptor, isOptional = true)
      element("isPurchased", Int.serializer().descriptor, isOptional = true)
      element("status", Int.serializer().descriptor, isOptional = true)
      element("lastUpdateTime", Long.serializer().descriptor, isOptional = true)
      element("createTime", Long.serializer().descriptor, isOptional = true)
      element("publisherId", Long.serializer().descriptor, isOptional = true)
      element("publisherName", String.serializer().descriptor, isOptional = true)
      element("coupons", ListSerializer(CouponEntity.serializer()).descriptor, isOptional = true)
      element("activities", ListSerializer(ActivityEntity.serializer()).descriptor, isOptional = true)
  }


  /**
   * A field is written when the format requests defaults through shouldEncodeElementDefault, or
   * when it differs from the default that deserialize restores, so a skipped field reads back
   * unchanged. For example, an entity with id 42 and everything else at default writes id but
   * skips status, whose default is 1.
   */
  override fun serialize(encoder: Encoder, value: CartProductEntity) {
    val output: CompositeEncoder = encoder.beginStructure(descriptor)
    if (output.shouldEncodeElementDefault(descriptor, 0) || value.id != 0L) {
        output.encodeLongElement(descriptor, 0, value.id)
    }
    if (output.shouldEncodeElementDefault(descriptor, 1) || value.productId != 0L) {
        output.encodeLongElement(descriptor, 1, value.productId)
    }
    if (output.shouldEncodeElementDefault(descriptor, 2) || value.cover != "") {
        output.encodeStringElement(descriptor, 2, value.cover)
    }
    if (output.shouldEncodeElementDefault(descriptor, 3) || value.title != "") {
        output.encodeStringElement(descriptor, 3, value.title)
    }
    // authorList defaults to null, so any non-null list is written, even an empty one; when
    // defaults are requested, a null is written as an explicit null.
    if (output.shouldEncodeElementDefault(descriptor, 4) || value.authorList != null) {
        output.encodeNullableSerializableElement(descriptor, 4, ListSerializer(AuthorBaseEntity.serializer()), value.authorList)
    }
    if (output.shouldEncodeElementDefault(descriptor, 5) || value.currency != "") {
        output.encodeStringElement(descriptor, 5, value.currency)
    }
    if (output.shouldEncodeElementDefault(descriptor, 6) || value.putInPrice.compareTo(0.0f) != 0) {
        output.encodeFloatElement(descriptor, 6, value.putInPrice)
    }
    if (output.shouldEncodeElementDefault(descriptor, 7) || value.priceCNY.compareTo(0.0f) != 0) {
        output.encodeFloatElement(descriptor, 7, value.priceCNY)
    }
    if (output.shouldEncodeElementDefault(descriptor, 8) || value.currentPrice.compareTo(0.0f) != 0) {
        output.encodeFloatElement(descriptor, 8, value.currentPrice)
    }
    if (output.shouldEncodeElementDefault(descriptor, 9) || value.originalPrice.compareTo(0.0f) != 0) {
        output.encodeFloatElement(descriptor, 9, value.originalPrice)
    }
    if (output.shouldEncodeElementDefault(descriptor, 10) || value.discount.compareTo(0.0f) != 0) {
        output.encodeFloatElement(descriptor, 10, value.discount)
    }
    if (output.shouldEncodeElementDefault(descriptor, 11) || value.isPurchased != 0) {
        output.encodeIntElement(descriptor, 11, value.isPurchased)
    }
    // status defaults to 1, not 0, so a status of 0 is written and a status of 1 is skipped.
    if (output.shouldEncodeElementDefault(descriptor, 12) || value.status != 1) {
        output.encodeIntElement(descriptor, 12, value.status)
    }
    if (output.shouldEncodeElementDefault(descriptor, 13) || value.lastUpdateTime != 0L) {
        output.encodeLongElement(descriptor, 13, value.lastUpdateTime)
    }
    if (output.shouldEncodeElementDefault(descriptor, 14) || value.createTime != 0L) {
        output.encodeLongElement(descriptor, 14, value.createTime)
    }
    if (output.shouldEncodeElementDefault(descriptor, 15) || value.publisherId != 0L) {
        output.encodeLongElement(descriptor, 15, value.publisherId)
    }
    if (output.shouldEncodeElementDefault(descriptor, 16) || value.publisherName != "") {
        output.encodeStringElement(descriptor, 16, value.publisherName)
    }
    // Lists default to empty, so a list is written only when it has at least one entry, unless
    // defaults are requested.
    if (output.shouldEncodeElementDefault(descriptor, 17) || !value.couponsList.isEmpty()) {
        output.encodeSerializableElement(descriptor, 17, ListSerializer(CouponEntity.serializer()), value.couponsList)
    }
    if (output.shouldEncodeElementDefault(descriptor, 18) || !value.activitiesList.isEmpty()) {
        output.encodeSerializableElement(descriptor, 18, ListSerializer(ActivityEntity.serializer()), value.activitiesList)
    }
    output.endStructure(descriptor)
  }


  /**
   * Works in three steps: collect values into nullable locals while the decoder hands out indexes,
   * close the structure, then copy each local into a new entity, or use the field's default when
   * its bit was never set.
   */
  override fun deserialize(decoder: Decoder): CartProductEntity {
    var localid: Long? = null
    var localproductId: Long? = null
    var localcover: String? = null
    var localtitle: String? = null
    var localauthors: ArrayList<AuthorBaseEntity>? = null
    var localcurrency: String? = null
    var localputInPrice: Float? = null
    var localpriceCNY: Float? = null
    var localcurrentPrice: Float? = null
    var localoriginalPrice: Float? = null
    var localdiscount: Float? = null
    var localisPurchased: Int? = null
    var localstatus: Int? = null
    var locallastUpdateTime: Long? = null
    var localcreateTime: Long? = null
    var localpublisherId: Long? = null
    var localpublisherName: String? = null
    var localcoupons: ArrayList<CouponEntity>? = null
    var localactivities: ArrayList<ActivityEntity>? = null
    // Bit 1 shl i records that element i was read; the nineteen elements use bits 0 through 18,
    // which fits in an Int. For example, input holding only id and status leaves 0x1 or 0x1000 =
    // 0x1001.
    var decode0_seen1: Int = 0
    val input: CompositeDecoder = decoder.beginStructure(descriptor)
    loop@ while (true) {
      // Indexes arrive in the input's order, not descriptor order, and a repeated scalar key
      // simply overwrites the earlier local.
      val index = input.decodeElementIndex(descriptor)
      when (index) {
        CompositeDecoder.DECODE_DONE -> {
          break@loop
        }
        0 -> {
          localid = input.decodeLongElement(descriptor, 0)
          decode0_seen1 = decode0_seen1 or 0x1
        }
        1 -> {
          localproductId = input.decodeLongElement(descriptor, 1)
          decode0_seen1 = decode0_seen1 or 0x2
        }
        2 -> {
          localcover = input.decodeStringElement(descriptor, 2)
          decode0_seen1 = decode0_seen1 or 0x4
        }
        3 -> {
          localtitle = input.decodeStringElement(descriptor, 3)
          decode0_seen1 = decode0_seen1 or 0x8
        }
        4 -> {
          // The list decoded so far is passed in as the previous value, and the result may be null
          // because this element is nullable.
          localauthors = input.decodeNullableSerializableElement(descriptor, 4, ListSerializer(AuthorBaseEntity.serializer()), localauthors) as ArrayList<AuthorBaseEntity>?
          decode0_seen1 = decode0_seen1 or 0x10
        }
        5 -> {
          localcurrency = input.decodeStringElement(descriptor, 5)
          decode0_seen1 = decode0_seen1 or 0x20
        }
        6 -> {
          localputInPrice = input.decodeFloatElement(descriptor, 6)
          decode0_seen1 = decode0_seen1 or 0x40
        }
        7 -> {
          localpriceCNY = input.decodeFloatElement(descriptor, 7)
          decode0_seen1 = decode0_seen1 or 0x80
        }
        8 -> {
          localcurrentPrice = input.decodeFloatElement(descriptor, 8)
          decode0_seen1 = decode0_seen1 or 0x100
        }
        9 -> {
          localoriginalPrice = input.decodeFloatElement(descriptor, 9)
          decode0_seen1 = decode0_seen1 or 0x200
        }
        10 -> {
          localdiscount = input.decodeFloatElement(descriptor, 10)
          decode0_seen1 = decode0_seen1 or 0x400
        }
        11 -> {
          localisPurchased = input.decodeIntElement(descriptor, 11)
          decode0_seen1 = decode0_seen1 or 0x800
        }
        12 -> {
          localstatus = input.decodeIntElement(descriptor, 12)
          decode0_seen1 = decode0_seen1 or 0x1000
        }
        13 -> {
          locallastUpdateTime = input.decodeLongElement(descriptor, 13)
          decode0_seen1 = decode0_seen1 or 0x2000
        }
        14 -> {
          localcreateTime = input.decodeLongElement(descriptor, 14)
          decode0_seen1 = decode0_seen1 or 0x4000
        }
        15 -> {
          localpublisherId = input.decodeLongElement(descriptor, 15)
          decode0_seen1 = decode0_seen1 or 0x8000
        }
        16 -> {
          localpublisherName = input.decodeStringElement(descriptor, 16)
          decode0_seen1 = decode0_seen1 or 0x10000
        }
        17 -> {
          localcoupons = input.decodeSerializableElement(descriptor, 17, ListSerializer(CouponEntity.serializer()), localcoupons) as ArrayList<CouponEntity>
          decode0_seen1 = decode0_seen1 or 0x20000
        }
        18 -> {
          localactivities = input.decodeSerializableElement(descriptor, 18, ListSerializer(ActivityEntity.serializer()), localactivities) as ArrayList<ActivityEntity>
          decode0_seen1 = decode0_seen1 or 0x40000
        }
        else -> {
          // Any index outside 0..18 is not in the descriptor, so decoding stops with an exception.
          throw UnknownFieldException(index)
        }
      }
    }
    // Closes the structure after DECODE_DONE and before building the entity, so the decoder
    // finishes this object first.
    input.endStructure(descriptor)
    val result = CartProductEntity()
    // The !! cannot fail: a set bit means the matching local was just assigned a non-null decoded
    // value.
    result.id = if ((decode0_seen1 and 0x1) == 0) 0L else localid!!
    result.productId = if ((decode0_seen1 and 0x2) == 0) 0L else localproductId!!
    result.cover = if ((decode0_seen1 and 0x4) == 0) "" else localcover!!
    result.title = if ((decode0_seen1 and 0x8) == 0) "" else localtitle!!
    // authors keeps an explicitly decoded null, so both an absent key and a null value give null.
    result.authorList = if ((decode0_seen1 and 0x10) == 0) null else localauthors
    result.currency = if ((decode0_seen1 and 0x20) == 0) "" else localcurrency!!
    result.putInPrice = if ((decode0_seen1 and 0x40) == 0) 0.0f else localputInPrice!!
    result.priceCNY = if ((decode0_seen1 and 0x80) == 0) 0.0f else localpriceCNY!!
    result.currentPrice = if ((decode0_seen1 and 0x100) == 0) 0.0f else localcurrentPrice!!
    result.originalPrice = if ((decode0_seen1 and 0x200) == 0) 0.0f else localoriginalPrice!!
    result.discount = if ((decode0_seen1 and 0x400) == 0) 0.0f else localdiscount!!
    result.isPurchased = if ((decode0_seen1 and 0x800) == 0) 0 else localisPurchased!!
    // With the 0x1001 example, id and status come from the input and every other field takes its
    // default; an absent status becomes 1.
    result.status = if ((decode0_seen1 and 0x1000) == 0) 1 else localstatus!!
    result.lastUpdateTime = if ((decode0_seen1 and 0x2000) == 0) 0L else locallastUpdateTime!!
    result.createTime = if ((decode0_seen1 and 0x4000) == 0) 0L else localcreateTime!!
    result.publisherId = if ((decode0_seen1 and 0x8000) == 0) 0L else localpublisherId!!
    result.publisherName = if ((decode0_seen1 and 0x10000) == 0) "" else localpublisherName!!
    // Absent lists become new empty lists rather than null.
    result.couponsList = if ((decode0_seen1 and 0x20000) == 0) ArrayList<CouponEntity>() else localcoupons!!
    result.activitiesList = if ((decode0_seen1 and 0x40000) == 0) ArrayList<ActivityEntity>() else localactivities!!
    return result
  }


  /**
   * Element serializers in descriptor index order: position i must match element i, and the author
   * list entry is nullable to match the descriptor.
   */
  public override fun childSerializers(): Array<KSerializer<*>> = arrayOf(Long.serializer(), Long.serializer(),
      String.serializer(), String.serializer(),
      ListSerializer(AuthorBaseEntity.serializer()).nullable, String.serializer(),
      Float.serializer(), Float.serializer(),
      Float.serializer(), Float.serializer(),
      Float.serializer(), Int.serializer(),
      Int.serializer(), Long.serializer(),
      Long.serializer(), Long.serializer(),
      String.serializer(), ListSerializer(CouponEntity.serializer()),
      ListSerializer(ActivityEntity.serializer()))
}
