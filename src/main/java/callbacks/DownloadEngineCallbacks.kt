package callbacks

import app.shelf.HomeBookShelfFragment
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.tools.download.DownloadListener
import com.pelnetec.talnenia.ui.home.HomeMainActivity
import entity.store.serializers.Timestamp2 as DownloadEntity
import home.HomeTab
import ui.toast.ToastUtils
import v9.Logger2

/**
 * The home screen's listener on its download engine: a finished download reloads the shelf (when
 * its fragment exists), an error or a wait for the network is shown as a toast. Nothing is done
 * once the activity is finishing or destroyed.
 */
class DownloadEngineCallbacks(val activity: HomeMainActivity) : DownloadListener {

    private fun isGone(): Boolean = activity.isFinishing || activity.isDestroyed

    override fun onComplete(entity: DownloadEntity) {
        if (isGone()) return
        Logger2.d("ShelfAutoDownload", "[auto-download] complete fileId=${entity.zone}")
        (activity.fragments[HomeTab.SHELF.tab] as? HomeBookShelfFragment)?.takeIf { it.isAdded }?.reloadShelf()
    }

    override fun onError(entity: DownloadEntity, message: String) {
        if (isGone()) return
        Logger2.w("ShelfAutoDownload", "[auto-download] error fileId=${entity.zone} desc=$message")
        ToastUtils.showShortText(message)
    }

    override fun onNetworkWaiting(entity: DownloadEntity) {
        if (isGone()) return
        ToastUtils.showShortToast(R.string.download_waiting_network)
    }
}
