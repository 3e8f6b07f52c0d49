package entity.store.serializers

import com.pelnetec.talnenia.entity.store.EditorDetailsEntity
import kotlinx.serialization.KSerializer

/** Serializer for EditorDetailsEntity (File2.Companion hands it out); it is the plugin's own serializer. */
object EditorDetailsEntitySerializer : KSerializer<EditorDetailsEntity> by EditorDetailsEntity.serializer()
