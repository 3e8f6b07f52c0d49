package app.imageload

import android.widget.ImageView
import androidx.annotation.DrawableRes
import app.image2.ImageUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.net.Proxy

/**
 * Loads the image at [path] (a file path or URL) into this view with Glide. [proxy] is the app's
 * network proxy, installed into Glide first; [errorRes] is shown when the load fails.
 */
fun ImageView.loadImage(path: String, @DrawableRes errorRes: Int, proxy: Proxy?) {
    ImageUtils.applyProxy(context, proxy)
    Glide.with(context).load(path).apply(RequestOptions().error(errorRes)).into(this)
}
