package com.bumptech.glide

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import app.download2.UrlSegment
import com.pelnetec.talnenia.ui.store.BookDetailActivity
import com.pelnetec.talnenia.ui.store.ProductActiveActivity
import core.LinkConfigs

/** The app's public content-link opener. */
object PublicContentLinks {
    /** True when [url] is a product or activity link of the store's public host. */
    @JvmStatic
    fun isContentLink(url: String): Boolean = e_2.parseContentLink(url, LinkConfigs.current) != null

    /**
     * Opens the screen a public content link names: a product ("dp") opens its book detail, an
     * activity its promotion page. Returns false, opening nothing, when [url] is no such link.
     * [source] tells where the link came from, for the log.
     */
    @JvmStatic
    fun open(context: Context, url: String, source: String): Boolean {
        val target = e_2.parseContentLink(url, LinkConfigs.current) ?: return false
        Log.i("PublicContentLink", "open ${target.kind.segment}/${target.id} source=$source")
        val intent = when (target.kind) {
            UrlSegment.PRODUCT -> Intent(context, BookDetailActivity::class.java).putExtra("ProductId", target.id)
            UrlSegment.ACTIVITY -> Intent(context, ProductActiveActivity::class.java).putExtra("activityId", target.id)
        }
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        return true
    }
}
