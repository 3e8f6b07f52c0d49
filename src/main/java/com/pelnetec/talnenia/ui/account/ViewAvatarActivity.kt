/*
 * Shows the stored avatar full screen and lets the user pick and crop a replacement. onCreate sets
 * a black status bar, binds the views and loads the image path saved under "UserAvatar" in the app
 * config. The back button leaves the screen. The more button opens ImageChooseActivity with square
 * crop settings, and the callback both displays the cropped file and saves its path under the same
 * key, so the next visit loads the new image.
 */
package com.pelnetec.talnenia.ui.account

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.ralterix.lib.image.multiple.CropOption
import com.ralterix.lib.image.multiple.ImageChooseActivity
import com.ralterix.lib.image.multiple.ImageChooseCallback
import com.ralterix.lib.image.multiple.ImageChooseOption
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.base.RootActivity
import com.pelnetec.talnenia.tools.util.FilePathUtil
import app.epub.ValueDispatcher
import app.image2.ImageUtils as ImageLoadUtil
import timber.log.Timber

/**
 * The three views are assigned in onCreate before any listener is attached, so onClick can compare
 * against them.
 */
class ViewAvatarActivity : RootActivity(), View.OnClickListener {
    lateinit var backImageView: ImageView
    lateinit var moreImageView: ImageView
    lateinit var avatarImageView: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_avataer_layout)
        window.statusBarColor = Color.BLACK
        //绑定
        backImageView = findViewById(R.id.avatar_back_ImageView)
        moreImageView = findViewById(R.id.avatar_more_ImageView)
        avatarImageView = findViewById(R.id.avatar_img_ImageView)
        // This logs null when no path has been saved under the key yet.
        Timber.d(ValueDispatcher.getAppConfig().getString("UserAvatar", null))
        // Uses the same "UserAvatar" key that onImageChosen writes. ic_default_avatar is passed as the
        // fallback image.
        ImageLoadUtil.loadImage(avatarImageView, ValueDispatcher.getAppConfig().getString("UserAvatar", null), R.drawable.ic_default_avatar, null);
        backImageView.setOnClickListener(this@ViewAvatarActivity)
        moreImageView.setOnClickListener(this@ViewAvatarActivity)
    }

    override fun onClick(v: View?) {
        if (v == backImageView) {
            onBackPressed()
        } else if (v == moreImageView) {
            // The crop produces a 1:1 image at 720x720 and always writes to the same file name in
            // the image directory.
            val options = ImageChooseOption()
            options.setImageDir(FilePathUtil.getImageDirPath())
            val cropOption = CropOption()
            cropOption.setCropMode(3)
            cropOption.setOutputWidth(720)
            cropOption.setOutputHeight(720)
            cropOption.setAspectX(1)
            cropOption.setAspectY(1)
            // The output path is built by plain string concatenation with the directory path.
            cropOption.setOutputPath(FilePathUtil.getImageDirPath() + "crop_avatar.jpg")
            options.setCropOption(cropOption)
            ImageChooseActivity.start(this, options, object : ImageChooseCallback {
                // result is the path handed back by the chooser, and the view is refreshed before
                // the path is persisted.
                override fun onImageChosen(result: String) {
                    Timber.d("裁剪后的路径为: $result")
                    ImageLoadUtil.loadImage(avatarImageView, result, R.drawable.ic_default_avatar, null);
                    // Saving under "UserAvatar" is what makes the next onCreate of this screen
                    // load the new avatar.
                    ValueDispatcher.getAppConfig().putString("UserAvatar", result)
                }
            })
        }
    }
}
