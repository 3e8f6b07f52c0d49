package app.download2

import android.graphics.drawable.Drawable

import app.analytics.OnceReporter
import app.diagnostics2.ResultKind
import app.network2.ErrorWrapper
import com.bumptech.glide.load.HttpException as HttpStatusException
import imageload.ImageLoadListener
import voice.ImageLoadException

/**
 * Banner 图片加载完成/失败回调：成功或失败时结束 store.banner_image 的上报，
 * 失败时附带错误码。
 */
internal class BannerImageListener(private val tracker: OnceReporter) : ImageLoadListener {
    override fun onLoadFailed(error: ImageLoadException?) {
        // Only the first root cause is used. A missing error or no root cause gives
        // "banner_image#2", and an HTTP 404 gives "http#404".
        val errorCode = if (error == null) {
            "banner_image#2"
        } else {
            val throwables = ArrayList<Throwable>()
            ImageLoadException.collectRootCauses(error, throwables)
            val throwable = throwables.firstOrNull()
            when {
                throwable == null -> "banner_image#2"
                throwable is HttpStatusException -> "http#${throwable.statusCode}"
                else -> ErrorWrapper.errorCode(throwable)
            }
        }
        tracker.report(ResultKind.FAILURE, errorCode)
    }

    override fun onResourceReady(resource: Any?) {
        // The resource must be a Drawable. Otherwise the cast throws before success is reported.
        val drawable = resource as Drawable
        tracker.report(ResultKind.SUCCESS)
    }
}
