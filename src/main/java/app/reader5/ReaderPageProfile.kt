package app.reader5

internal data class ReaderPageProfile(
    val layout: BookFormat,
    val textCapability: ProtectedBookAction,
    val fixedLayoutContainerCount: Int,
)
