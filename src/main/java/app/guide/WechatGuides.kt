package app.guide

import app.store.Links

/** Builds the WeChat guide of the order screen: the web purchase page a single book is bought on. */
object WechatGuides {

    /**
     * The guide for [bookId] bought from [source], or null without a page URL (the screen then
     * fetches one). The page is shown and opened in the browser as it is.
     */
    fun create(url: String?, bookId: Long, source: String?): Links? {
        val page = url?.trim()
        if (page.isNullOrEmpty() || bookId <= 0L) return null
        return Links(page, page)
    }
}
