/*
 * Holds one store product's details as a kotlinx.serialization record and decodes it from JSON.
 * Every property has a default, so a key missing from the JSON leaves that default in place. The
 * record nests author, attribute, file, activity and coupon lists, and nests further product
 * records as sub-products, related products and a linked product.
 */
package com.pelnetec.talnenia.entity.store

import com.pelnetec.talnenia.entity.coupon.CouponEntity
import java.util.ArrayList
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

@Serializable
class ProductDetailEntity {
    var productId: Long            = 0L
    var productType: Int           = 0
    var resourceId: String         = ""
    var title: String              = ""
    var price: Float               = 0f
    var priceCNY: Float            = 0f
    var originalPrice: Float       = 0f
    var discount: Float            = 0f
    var currency: String           = ""
    var cover: String              = ""
    var description: String        = ""
    var publisherId: Long          = 0L
    var publisherName: String      = ""
    var translators: String        = ""
    var translatorNames: String    = ""
    var language: String           = ""
    var originalTitle: String      = ""
    var trialAvailable: Boolean    = false
    var availableForWDBible: Int   = 0
    var toc: String                = ""
    var purchased: Int             = 0
    /**
     * Unlike most flags here, status and purchaseSeparately default to 1 rather than 0 when their
     * keys are absent.
     */
    var status: Int                = 1
    var purchaseSeparately: Int    = 1

    /**
     * SerialName pins the JSON key, so these properties can be renamed without changing the wire
     * format.
     */
    @SerialName("authors")  var authorList: ArrayList<AuthorEntity>                    = arrayListOf()
    @SerialName("basicInfo")  var basicInfoList: ArrayList<ProductAttributeEntity>      = arrayListOf()
    @SerialName("subProducts")  var subProductList: ArrayList<ProductDetailEntity>         = arrayListOf()
    @SerialName("files")  var fileList: ArrayList<FileEntity>              = arrayListOf()
    var relatedProducts: ArrayList<ProductDetailEntity>      = arrayListOf()

    var inFavorite: Int            = 0
    var inShoppingCart: Int        = 0
    /**
     * These nullable lists stay null when the key is missing, unlike the lists above, which
     * default to empty.
     */
    @SerialName("activities")  var activitiesList: ArrayList<ActivityEntity>?     = null
    @SerialName("coupons")  var couponsList: ArrayList<CouponEntity>?         = null
    /** The same book in the other Chinese edition, if the store has one. */
    var linkedProduct: ProductDetailEntity?  = null
    var canDownload: Boolean?      = null

    // Parses a product detail from its JSON form
    fun testModels(jsonString: String): ProductDetailEntity {
        // With ignoreUnknownKeys, extra JSON keys are skipped instead of failing the decode. A new
        // Json is built on each call, and the receiver's own fields are never read or changed.
        val jsonx = Json { ignoreUnknownKeys = true }
        return jsonx.decodeFromString<ProductDetailEntity>(jsonString)
    }
}
