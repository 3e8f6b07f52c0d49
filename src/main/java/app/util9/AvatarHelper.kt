/*
 * Resolves where the avatar image is stored and starts the square crop screen. avatarPath caches
 * its directory paths in two WebViewUtils fields, creating the directories on the first call.
 * startCrop starts CropImageActivity for a result with request code 203, so the activity's result
 * handling must check that code.
 */
package app.util9

import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import app.holder.WebViewUtils
import com.pelnetec.talnenia.base.APP
import com.pelnetec.talnenia.tools.util.crop.CropImageActivity
import com.pelnetec.talnenia.tools.util.crop.CropImageOptions
import com.pelnetec.talnenia.tools.util.crop.CropImageView
import com.pelnetec.talnenia.ui.EditAccountActivity

import java.io.File

/**
 * 编辑头像辅助类：头像存储路径与启动头像剪裁。
 */
class AvatarHelper(val activity: EditAccountActivity) {
    /** Where the camera writes the photo (ImageCaptureLauncher is given avatarPath()). */
    fun capturedImagePath(): String = avatarPath()

    companion object {
        /** 头像存储绝对路径（head.png）；目录为空时惰性创建。 */
        fun avatarPath(): String {
            // A null secondaryValue means the path is not cached yet. Once it is set, later calls
            // skip all file checks and return "<cached dir>head.png".
            if (WebViewUtils.secondaryValue == null) {
                // A preset primaryValue is reused as is. It must end with "/", because "Users/" is
                // appended to it directly.
                if (TextUtils.isEmpty(WebViewUtils.primaryValue)) {
                    WebViewUtils.primaryValue = APP.instance!!.filesDir.absolutePath
                    val rootDir = APP.instance!!.filesDir.absolutePath + "/"
                    // For example, a filesDir of "<files>" makes the root "<files>/", the users
                    // dir "<files>/Users/" and the result "<files>/Users/head.png".
                    WebViewUtils.primaryValue = rootDir
                    val f = File(rootDir)
                    if (!f.exists()) {
                        // mkdirs also creates any missing parent directories.
                        f.mkdirs()
                        f.exists()
                    }
                }
                val usersDir = WebViewUtils.primaryValue + "Users/"
                WebViewUtils.secondaryValue = usersDir
                val f = File(usersDir)
                if (!f.exists()) {
                    f.mkdirs()
                    f.exists()
                }
            }
            return WebViewUtils.secondaryValue + "head.png"
        }

        /** 启动 1:1 头像剪裁，输出 320x320。 */
        fun startCrop(uri: Uri, activity: EditAccountActivity) {
            // Uri.EMPTY is rejected with IllegalArgumentException before any options are built.
            require(uri != Uri.EMPTY) { "Uri must be non null or empty" }
            val options = CropImageOptions().apply {
                guidelines = CropImageView.Guidelines.ON
                multiTouchEnabled = true
                aspectRatioX = 1
                aspectRatioY = 1
                fixAspectRatio = true
                // RESIZE_FIT scales the crop to fit the requested 320 by 320 bounds. With the
                // fixed 1:1 ratio, the output is square.
                outputRequestSizeOptions = CropImageView.RequestSizeOptions.RESIZE_FIT
                outputRequestWidth = 320
                outputRequestHeight = 320
                validate()
                validate()
            }

            val intent = Intent()
            intent.setClass(activity, CropImageActivity::class.java)
            intent.putExtra("CROP_IMAGE_EXTRA_SOURCE", uri)
            intent.putExtra("CROP_IMAGE_EXTRA_OPTIONS", options)
            activity.startActivityForResult(intent, 203)
        }
    }
}
