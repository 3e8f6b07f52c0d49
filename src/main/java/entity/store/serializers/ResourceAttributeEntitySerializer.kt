package entity.store.serializers

import kotlinx.serialization.KSerializer

/** Serializer for ResourceAttributeEntity (StatsCompanion hands it out); it is the plugin's own serializer. */
object ResourceAttributeEntitySerializer : KSerializer<ResourceAttributeEntity> by ResourceAttributeEntity.serializer()
