/*
 * Shows a bottom sheet with camera, album and cancel choices over a dimmed mask and delivers one
 * image path to a caller-supplied callback. The companion's start stores the callback in
 * callbackMap under a key and passes that key, with the option object, in the launch intent;
 * onCreate reads both back. The path comes from a camera capture into a temp file or from a single
 * album pick. If cropOption is set, the image then goes through the system crop intent, and the
 * crop's output file is what gets reported. onBackPressed animates the sheet out and finishes, and
 * onDestroy drops the map entry.
 */
package com.ralterix.lib.image.multiple

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.content.FileProvider
import com.ralterix.lib.base.BaseRootActivity
import com.ralterix.lib.image.AlbumFileEntity
import com.ralterix.lib.image.AlbumListener
import com.ralterix.lib.image.AlbumOption
import com.ralterix.lib.image.AlbumSelectorActivity
import com.ralterix.lib.image.ImageIds
import com.ralterix.lib.image.ImageLayouts
import com.ralterix.lib.image.ImageUtil
import com.ralterix.lib.tools.permission.PermissionUtil
import java.io.File
import java.io.IOException

class ImageChooseActivity : BaseRootActivity(), View.OnClickListener {

    /**
     * Views are assigned in bindViews from onCreate; touching these lateinit fields earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var maskView: View
    lateinit var containerLayout: LinearLayout
    lateinit var cameraButton: Button
    lateinit var albumButton: Button
    lateinit var cancelButton: Button
    /**
     * Its savePath prefixes the temp capture file, and a non-null cropOption inserts the crop step
     * before the callback fires.
     */
    lateinit var imageChooseOption: ImageChooseOption
    lateinit var callbackListener: ImageChooseCallback
    /**
     * Kept so onDestroy can remove the same callbackMap entry that onCreate looked up.
     */
    lateinit var mapKey: String

    /**
     * Requested together, and the capture intent is sent only from onGranted.
     */
    private val permissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    )
    /**
     * Appended to savePath with no separator, so savePath needs a trailing slash: "/x/pics/" gives
     * "/x/pics/img_temp.jpg". Each capture reuses and overwrites this one file.
     */
    private var tempFileName = "img_temp.jpg"

    /**
     * Launches the crop app on request code 105, which onActivityResult answers. An IOException
     * from preparing the output file closes the sheet.
     */
    private fun startCrop(cropOption: CropOption, path: String) {
        try {
            // On newer SDKs this is a content URI, which is why the read grant flag below is added
            // for the crop app.
            val uri = cameraUri(File(path))
            val intent = Intent("com.android.camera.action.CROP")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            intent.setDataAndType(uri, "image/*")
            // Deleting and recreating leaves an empty file at outputPath for the crop app to write
            // into.
            val showUri = File(cropOption.outputPath)
            if (showUri.exists()) {
                showUri.delete()
            }
            showUri.createNewFile()

            intent.putExtra("crop", true)

            // Type 3 reuses the output size as the ratio, so 400x300 gives aspect 400:300. Type 2
            // uses aspectX/aspectY, and any other type sends no aspect extras.
            when (cropOption.cropType) {
                3 -> { //根据规定值
                    intent.putExtra("aspectX", cropOption.cropWidth)
                    intent.putExtra("aspectY", cropOption.cropHeight)
                }
                2 -> { //根据比例
                    intent.putExtra("aspectX", cropOption.aspectX)
                    intent.putExtra("aspectY", cropOption.aspectY)
                }
            }

            intent.putExtra("outputX", cropOption.cropWidth)
            intent.putExtra("outputY", cropOption.cropHeight)
            intent.putExtra("noFaceDetection", true)
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
            intent.putExtra("scale", true)
            // With no bitmap returned in the intent, the result lives only in the EXTRA_OUTPUT
            // file, which is why request 105 reports outputPath.
            intent.putExtra("return-data", false)
            val imgUri = Uri.fromFile(showUri)
            if (imgUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri)
            }
            startActivityForResult(intent, 105)
        } catch (e: IOException) {
            e.printStackTrace()
            onBackPressed()
        }
    }

    private fun showContainer() {
        // Posted so containerLayout.height is measured. The sheet slides up from one full height
        // below to 0 while the mask fades from 0.2 to 1, both over 300 ms.
        containerLayout.post {
            val translate =
                ObjectAnimator.ofFloat(containerLayout, "translationY", containerLayout.height.toFloat(), 0f)
            translate.duration = 300L
            translate.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    containerLayout.visibility = View.VISIBLE
                }
            })
            translate.start()

            val alpha = ObjectAnimator.ofFloat(maskView, "alpha", 0.2f, 1f)
            alpha.duration = 300L
            alpha.start()
        }
    }

    private fun bindViews() {
        maskView = findViewById(ImageIds.image_choose_mask_View)
        containerLayout = findViewById(ImageIds.image_choose_container_layout)

        cameraButton = findViewById(ImageIds.image_choose_camera_Button)
        albumButton = findViewById(ImageIds.image_choose_album_Button)
        cancelButton = findViewById(ImageIds.image_choose_cancel_Button)
    }

    private fun setClickListeners() {
        maskView.setOnClickListener(this)
        cameraButton.setOnClickListener(this)
        albumButton.setOnClickListener(this)
        cancelButton.setOnClickListener(this)
    }

    fun tempImagePath(): String {
        return imageChooseOption.savePath + tempFileName
    }

    /**
     * "SDK_INT > M" means N or later, the same threshold startCrop uses for its grant flag. The
     * FileProvider branch needs a provider declared with the authority "<package>.fileprovider"
     * that covers the file's directory.
     */
    protected fun cameraUri(cameraFile: File): Uri {
        val authority = "$packageName.fileprovider"
        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) FileProvider.getUriForFile(this, authority, cameraFile) else Uri.fromFile(
            cameraFile
        )
    }

    fun openCamera() {
        PermissionUtil.requestPermissions(this, permissions, object : PermissionUtil.PermissionCallback {
            override fun onGranted(permission: Array<out String>) {
                // The photo goes to the temp path rather than into the result intent, so request 1
                // reads tempImagePath().
                val intent = Intent("android.media.action.IMAGE_CAPTURE")
                val tempFile = File(tempImagePath())
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri(tempFile))
                intent.putExtra("android.intent.extra.videoQuality", 1)
                startActivityForResult(intent, 1)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any non-OK result, such as a cancelled camera or crop, closes the sheet before the
        // request code is checked.
        if (resultCode != RESULT_OK) {
            onBackPressed()
            return
        }

        if (requestCode == 105) {
            // Only startCrop issues 105, and it runs only when cropOption is non-null, so the !!
            // holds for this path.
            val cropOption = imageChooseOption.cropOption!!
            callbackListener.onImageChosen(cropOption.outputPath)
            onBackPressed()
            return
        }

        if (requestCode == 1) {
            if (imageChooseOption.cropOption != null) {
                val cropOption = imageChooseOption.cropOption!!
                startCrop(cropOption, tempImagePath())
            } else {
                callbackListener.onImageChosen(tempImagePath())
            }
            return
        }
    }

    /**
     * Does not call super. It reverses showContainer, and finish runs only when the slide-down
     * ends. Setting the transition to (0, 0) suppresses the window animation.
     */
    override fun onBackPressed() {
        val alpha = ObjectAnimator.ofFloat(maskView, "alpha", 1f, 0f)
        alpha.duration = 300L
        alpha.start()

        val translate =
            ObjectAnimator.ofFloat(containerLayout, "translationY", 0f, containerLayout.height.toFloat())
        translate.setDuration(300L).addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationEnd(animation: Animator) {
                finish()
                overridePendingTransition(0, 0)
            }
        })
        translate.start()
    }

    override fun onClick(v: View?) {
        when (v) {
            // A mask tap closes the sheet only when maskCancelable is true.
            maskView -> if (imageChooseOption.maskCancelable) {
                onBackPressed()
            }
            cameraButton -> {
                openCamera()
            }
            albumButton -> {
                // A single-select limit of 1 means results arrive through onSingleSelected, so
                // onMultipleSelected is left empty.
                val option = AlbumOption()
                option.maxSelectCount = 1
                option.title = "相册选择"
                option.multiSelect = false
                AlbumSelectorActivity.start(this, option, object : AlbumListener {
                    override fun onSingleSelected(albumFileEntity: AlbumFileEntity) {
                        if (imageChooseOption.cropOption != null) {
                            val cropOption = imageChooseOption.cropOption!!
                            startCrop(cropOption, albumFileEntity.path!!)
                        } else {
                            callbackListener.onImageChosen(albumFileEntity.path!!)
                        }
                    }

                    override fun onMultipleSelected(selectList: MutableList<AlbumFileEntity>) {
                    }
                })
            }

            cancelButton -> {
                onBackPressed()
            }
        }
    }

    /**
     * Views are bound before listeners are set. The "Key" extra must be present and still
     * registered in callbackMap, or the !! throws. The option must deserialize as
     * ImageChooseOption.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ImageLayouts.activity_multiple_image_select_layout)
        ImageUtil.setupActivity(this)
        bindViews()
        setClickListeners()
        mapKey = intent.getStringExtra("Key")!!
        callbackListener = callbackMap[mapKey]!!
        imageChooseOption = intent.getSerializableExtra("imageChooseOption") as ImageChooseOption

        showContainer()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removal happens only when finishing, so a recreated instance, such as after rotation,
        // can still find its callback under the same intent key.
        if (isFinishing) {
            callbackMap.remove(mapKey)
        }
    }

    companion object {
        // Callbacks waiting for a result, keyed by the id passed in the launch intent
        val callbackMap = HashMap<String, ImageChooseCallback>()

        /**
         * The key is the current time in milliseconds, so two starts in the same millisecond share
         * a key and the second callback replaces the first. ImageChooseOption travels as a
         * Serializable extra.
         */
        fun start(
            activity: Activity,
            imageChooseOption: ImageChooseOption,
            callback: ImageChooseCallback
        ) {
            val key = System.currentTimeMillis().toString()
            callbackMap[key] = callback

            val intent = Intent(activity, ImageChooseActivity::class.java)
            intent.putExtra("Key", key)
            intent.putExtra("imageChooseOption", imageChooseOption)

            activity.startActivity(intent)
            // Disables the caller's transition because the sheet runs its own entrance animation.
            activity.overridePendingTransition(0, 0)
        }
    }
}
