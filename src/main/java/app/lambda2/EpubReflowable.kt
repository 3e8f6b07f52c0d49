/*
 * Page item holding a reflowable chapter's link, url and position count.
 */
package app.lambda2

import direction.ChapterItem
import urls.Url

data class EpubReflowable(
    val link: ChapterItem,
    val url: Url,
    val positionCount: Int
) : PageItem()
