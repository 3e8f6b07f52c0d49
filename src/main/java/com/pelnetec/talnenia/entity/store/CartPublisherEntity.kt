/*
 * Serializable cart group that holds the cart products listed under one publisher's id and name.
 */
package com.pelnetec.talnenia.entity.store

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class CartPublisherEntity {

    var publisherId: Long = 0

    var publisherName: String = ""

    /**
     * Read from and written to the JSON key products.
     */
    @SerialName("products")
    var productList: ArrayList<CartProductEntity> = ArrayList()
}
