package app.entity

import kotlinx.serialization.Serializable

/** Subject, uuid and message of a feedback artifact; each field reads as "" when missing. */
@Serializable
class ArtifactMetadata {
    var subject: String = ""
    var uuid: String = ""
    var message: String = ""
}
