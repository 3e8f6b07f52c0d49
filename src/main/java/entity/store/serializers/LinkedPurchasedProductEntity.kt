/*
 * Pairs a purchased product's id, title and language with those of a linked product; every field
 * has a default, so input may omit any of them.
 */
package entity.store.serializers

import kotlinx.serialization.Serializable

@Serializable
public data class LinkedPurchasedProductEntity(
  public val productId: Long = 0L,
  public val title: String = "",
  public val language: String = "",
  public val linkedProductId: Long = 0L,
  public val linkedTitle: String = "",
  public val linkedLanguage: String = ""
)
