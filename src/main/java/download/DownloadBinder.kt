package download

import android.os.Binder
import android.os.Handler
import android.os.Looper
import com.ralterix.lib.download.ADownloadTask
import com.ralterix.lib.download.ADownloadingListener
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue

/** The download service's binder: its running tasks by tag, the queued ones, and the listeners. */
class DownloadBinder : Binder() {
    val tasks = ConcurrentHashMap<String, ADownloadTask>()
    val pending = LinkedBlockingQueue<ADownloadTask>()
    val listeners = mutableListOf<ADownloadingListener>()

    /** Posts the listeners' callbacks on the main thread. */
    val handler = Handler(Looper.getMainLooper())
}
