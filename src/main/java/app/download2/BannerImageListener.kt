/*
 * Glide request listener for banner images that closes the tracker's report once the load ends:
 * success when a drawable is ready, failure with an error code when the load fails. Both callbacks
 * return false, so Glide still applies the drawable or the error placeholder.
 */
package app.download2

import android.graphics.drawable.Drawable

import app.analytics.OnceReporter
import app.diagnostics2.ResultKind
import app.network2.ErrorWrapper
import com.bumptech.glide.load.HttpException as HttpStatusException
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException as ImageLoadException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Banner 图片加载完成/失败回调：成功或失败时结束 store.banner_image 的上报，
 * 失败时附带错误码。
 */
internal class BannerImageListener(private val tracker: OnceReporter) : RequestListener<Drawable> {
    override fun onLoadFailed(error: ImageLoadException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        // Only the first root cause is used. A null exception or no root cause gives
        // "banner_image#2", an HTTP cause with status 404 gives "http#404", and any other cause
        // gets its tag from ErrorWrapper.buildErrorTag.
        val errorCode = if (error == null) {
            "banner_image#2"
        } else {
            val throwable = error.rootCauses.firstOrNull()
            when {
                throwable == null -> "banner_image#2"
                throwable is HttpStatusException -> "http#${throwable.statusCode}"
                else -> ErrorWrapper.buildErrorTag(throwable)
            }
        }
        tracker.report(ResultKind.FAILURE, errorCode)
        // false lets Glide go on to show the error placeholder.
        return false
    }

    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        val drawable = resource as Drawable
        // A success is reported without an error code.
        tracker.report(ResultKind.SUCCESS)
        return false
    }
}
