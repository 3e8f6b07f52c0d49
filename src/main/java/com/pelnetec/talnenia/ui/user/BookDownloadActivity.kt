/*
 * Shows a dialog-styled screen for downloading one shelf book, chosen by the "ResourceId" intent
 * extra. onCreate looks the book up on the shelf, or builds an entry from fallback extras, and
 * closes with a toast when neither works. When the book's file is already on disk, it passes the
 * download info to the callback held in the companion and calls onBackPressed. It then connects a
 * DownloadManager to the listener, shows the cover and name, and may schedule a delayed download.
 * Tapping the cover or name starts a download by fileId, and onDestroy drops any pending delayed
 * download and clears the shared callback holder.
 */
package com.pelnetec.talnenia.ui.user

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.Window
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.booknote.BookDownloadListener
import app.core2.FileDownloadDatabase
import com.ralterix.lib.widget.view.AdaptiveImageView
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.tools.download.DownloadManager
import app.tts4.BaseActivity
import app.tts4.SdkInitializer
import java.io.File
import entity.store.serializers.LicenseType
import com.pelnetec.talnenia.entity.resource.ResourceDownloadInfo
import com.pelnetec.talnenia.entity.shelf.ShelfBookItemEntity
import app.constants.DownloadState
import ui.toast.ToastUtils
import app.util9.CoverUtils

class BookDownloadActivity : BaseActivity(), View.OnClickListener {
    companion object {
        /**
         * Kept in the companion, so every instance shares it. Its callback is called with the
         * download info when the file already exists, and onDestroy sets it back to null.
         */
        var downloadCallbackHolder: FileDownloadDatabase? = null
    }

    lateinit var containerLayout: ConstraintLayout
    lateinit var closeImageView: ImageView
    lateinit var coverImageView: AdaptiveImageView
    lateinit var nameTextView: TextView
    lateinit var promptTextView: TextView
    lateinit var progressBar: ProgressBar
    lateinit var percentTextView: TextView
    lateinit var failureTextView: TextView
    lateinit var downloadEngine: DownloadManager

    lateinit var resourceEntity: ShelfBookItemEntity
    /**
     * Despite its name, this is set to the resource's fileId in onCreate and used as the download
     * key, not as an image address.
     */
    var coverUrl: String? = ""
    var resourceId: String = ""

    /**
     * Created with this activity and attached to downloadEngine in onCreate, so download events
     * reach this screen.
     */
    val downloadListener = BookDownloadListener(this)

    /**
     * Runs the 500 ms delayed download start; onDestroy removes its pending callbacks so a queued
     * download cannot start after the screen is gone.
     */
    private val delayHandler = Handler()

    override fun animateIn() {
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.base_anim_normal)
    }

    override fun animateOut() {
        overridePendingTransition(R.anim.base_anim_normal, R.anim.anim_alpha_out)
    }

    override fun onClick(v: View) {
        when (v) {
            closeImageView -> onBackPressed()
            nameTextView, coverImageView -> {
                // coverUrl holds the resource fileId, not an image address. Without a fileId there
                // is nothing to download, so the user is told instead.
                val fileId = coverUrl
                if (fileId.isNullOrEmpty()) {
                    ToastUtils.showShortText("无此资源")
                } else {
                    downloadEngine.download(fileId, false)
                }
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        // Window features have to be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(bundle)
        // When redirectIfRestricted returns true, the rest of the setup is skipped.
        if (redirectIfRestricted()) return

        window.setBackgroundDrawableResource(R.color.transparent)
        setContentView(R.layout.dialog_note_book_downloading_layout)

        containerLayout = findViewById(R.id.note_book_download_container_layout)
        closeImageView = findViewById(R.id.note_book_download_close_ImageView)
        coverImageView = findViewById(R.id.note_book_download_cover_ImageView)
        nameTextView = findViewById(R.id.note_book_download_name_TextView)
        promptTextView = findViewById(R.id.note_book_download_prompt_TextView)
        progressBar = findViewById(R.id.note_book_download_ProgressBar)
        percentTextView = findViewById(R.id.note_book_download_percent_TextView)
        failureTextView = findViewById(R.id.note_book_download_failure_TextView)

        resourceId = intent.getStringExtra("ResourceId") ?: ""
        
        var entity = SdkInitializer.requireSdk().shelf.findBookItem(resourceId)
        
        // The book is not on the shelf, so an entry is built from the fallback extras. This
        // happens only when the fallback name is non-empty and a FULL-license resource exists for
        // resourceId; otherwise entity stays null.
        if (entity == null) {
            val fallbackName = intent.getStringExtra("FallbackBookName") ?: ""
            val fallbackCover = intent.getStringExtra("FallbackBookCover") ?: ""
            if (fallbackName.isNotEmpty()) {
                val info = SdkInitializer.createSdkConfig().findResourceByKind(resourceId, LicenseType.FULL)
                if (info != null) {
                    entity = ShelfBookItemEntity().apply {
                        this.resourceId = this@BookDownloadActivity.resourceId
                        this.resourceName = fallbackName
                        this.cover = fallbackCover
                        this.resourceDownloadInfo = info.toEntity()
                    }
                }
            }
        }
        
        if (entity == null) {
            ToastUtils.showShortText("无此资源")
            onBackPressed()
            return
        }
        resourceEntity = entity!!

        val info = resourceEntity.resourceDownloadInfo
        val localPath = info?.actualFilePath
        // The book counts as downloaded only when the recorded path is non-empty and a file
        // actually exists there. A stale path to a deleted file gives false.
        val isDownloaded = !localPath.isNullOrEmpty() && File(localPath).exists()
        
        if (isDownloaded) {
            downloadCallbackHolder?.let {
                (it.callback as Function1<ResourceDownloadInfo, Any?>).invoke(info!!)
            }
            onBackPressed()
        }

        downloadEngine = DownloadManager(this)
        downloadEngine.setListener(downloadListener)
        CoverUtils.loadDefaultCover(coverImageView, resourceEntity.cover)
        nameTextView.text = resourceEntity.resourceName
        coverUrl = resourceEntity.resourceDownloadInfo?.fileId

        // 检查是否已有下载任务
        val existingTask = if (!coverUrl.isNullOrEmpty()) {
            SdkInitializer.requireSdk().library.findFile(coverUrl!!)
        } else null

        // The delayed download is scheduled only when a download task for this fileId already
        // exists and is neither DOWNLOADING nor COMPLETE. With no task, or with an empty fileId,
        // nothing starts until the user taps.
        if (existingTask != null && existingTask.state != DownloadState.DOWNLOADING && existingTask.state != DownloadState.COMPLETE) {
            // 延迟开始下载
            delayHandler.postDelayed({ downloadEngine.download(coverUrl!!, false) }, 500L)
        }

        // 入场动画
        containerLayout.post {
            // Posting to the container delays the animation until after layout. The dialog grows
            // from 60% to full scale and fades from 0.8 to 1 alpha over 300 ms, and the overshoot
            // makes it briefly pass full size.
            val view = containerLayout
            val animSet = AnimatorSet()
            val alpha = ObjectAnimator.ofFloat(view, View.ALPHA, 0.8f, 1.0f)
            val xAnim = ObjectAnimator.ofFloat(view, View.SCALE_X, 0.6f, 1.0f)
            val yAnim = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.6f, 1.0f)
            animSet.playTogether(xAnim, yAnim, alpha)
            animSet.interpolator = OvershootInterpolator()
            animSet.duration = 300L
            animSet.start()
        }

        // All three click targets go through onClick.
        closeImageView.setOnClickListener(this)
        coverImageView.setOnClickListener(this)
        nameTextView.setOnClickListener(this)
    }

    override fun onDestroy() {
        delayHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
        downloadCallbackHolder = null
    }
}
