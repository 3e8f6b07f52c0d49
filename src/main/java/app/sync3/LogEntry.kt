package app.sync3

import kotlinx.serialization.Serializable

/** One line for the backend's log report: the scene it comes from, a status code and the text. */
@Serializable
class LogEntry {
    var scene: Int = LogScene.DEFAULT.value
    var statusCode: Int = 0
    var text: String = ""
}
