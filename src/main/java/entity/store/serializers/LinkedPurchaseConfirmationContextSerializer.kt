package entity.store.serializers

import kotlinx.serialization.KSerializer

/** Serializer for LinkedPurchaseConfirmationContext (SubjectCompanion2 hands it out); it is the plugin's own serializer. */
object LinkedPurchaseConfirmationContextSerializer : KSerializer<LinkedPurchaseConfirmationContext> by LinkedPurchaseConfirmationContext.serializer()
