/*
 * Combines a page's layout, its text capability and its fixed-layout container count.
 */
package app.reader5

data class ReaderPageProfile(
    val layout: BookFormat,
    val textCapability: TextCapability,
    val fixedLayoutContainerCount: Int,
)
