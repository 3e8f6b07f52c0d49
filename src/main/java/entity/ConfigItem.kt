package entity

/** One entry of the remote app configuration: its key and its value as the server sends it. */
data class ConfigItem(
    val key: String,
    val value: String?,
)
