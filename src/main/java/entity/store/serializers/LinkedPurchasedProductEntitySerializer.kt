package entity.store.serializers

import kotlinx.serialization.KSerializer

/** Serializer for LinkedPurchasedProductEntity (ShelfCompanion2 hands it out); it is the plugin's own serializer. */
object LinkedPurchasedProductEntitySerializer : KSerializer<LinkedPurchasedProductEntity> by LinkedPurchasedProductEntity.serializer()
