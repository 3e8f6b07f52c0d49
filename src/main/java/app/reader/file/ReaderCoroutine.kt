/*
 * Top-level suspend helpers used by the reader, download and trial code. readFileResult catches
 * errors from FileResource.readRange and turns them into failure values. Other helpers connect the
 * EPUB navigator's event channel and state flow to collectors, and manage the active job held in
 * DownloadListener.activeJob. The rest publish resource file events to a shared bus, or show the
 * trial dialog and record a fallback author when the trial state is enabled.
 */
package app.reader.file

import account.AccountHolder
import com.pelnetec.talnenia.ui.reader.readium.ReaderFlowOperator
import event.ResourceFileEvent
import app.event.ResourceFileInfo
import java.io.FileNotFoundException
import java.io.IOException
import jobs.RestartTask
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import entity.store.serializers.LicenseType
import listener.DownloadListener
import navigation.NavigatorStateCollector
import com.pelnetec.talnenia.entity.NoteEntity
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import q00.n_2
import q00.p_2
import reflection.HandlerReference
import app.tts4.SdkInitializer
import app.event.ResourceSearchRequest
import task.ConflictOwner
import task.DownloadTaskInfo
import app.trial.BookReadTrialFeature
import app.trial.RemoveFromShelfDialog
import app.trial.RemoveFromShelfDialogConfig
import app.trial.TrialRemoveClickAction
import tts.TtsPlaybackController
import app.utils.AppUtils
import work.WorkItem

/**
 * The catch order matters: FileNotFoundException is caught before IOException, and Exception
 * catches everything else. OutOfMemoryError is an Error, not an Exception, so it gets its own
 * branch and is wrapped by n_2 instead of FileError.
 */
internal suspend fun readFileResult(resource: FileResource, range: rt.l?) = try {
    p_2(FileResource.readRange(resource, range))
} catch (error: FileNotFoundException) {
    q00.o_2(v00.o_2(FileError(error)))
} catch (error: SecurityException) {
    q00.o_2(v00.o_2(FileError(error)))
} catch (error: IOException) {
    q00.o_2(v00.o_2(FileError(error)))
} catch (error: Exception) {
    q00.o_2(v00.o_2(FileError(error)))
} catch (error: OutOfMemoryError) {
    q00.o_2(v00.o_2(n_2(error)))
}

internal suspend fun applyControllerValues(controller: TtsPlaybackController, values: FloatArray): Any? {
    return controller.engine.update(values, null)
}

/**
 * Never returns normally; every call throws a NullPointerException.
 */
internal suspend fun failWithNullPointer(owner: WorkItem, scope: CoroutineScope): Nothing {
    throw NullPointerException()
}

internal suspend fun observeFragmentEvents(fragment: EpubNavigatorFragment, scope: CoroutineScope): Unit {
    // Events from the navigator's channel are passed one by one to the fragment's handleEvent
    // through the HandlerReference, in the given scope.
    val events = fragment.s().f.receiveAsFlow()
    val handler = HandlerReference(
        2, fragment, EpubNavigatorFragment::class.java, "handleEvent",
        "handleEvent(Lorg/readium/r2/navigator/epub/EpubNavigatorViewModel\$Event;)V", 4, 2
    )
    ReaderFlowOperator(6, events, handler).launchIn(scope)

    // The current state value is captured before collection starts and is shared with
    // NavigatorStateCollector through a mutable Ref.
    val previous = Ref.ObjectRef<Any?>()
    previous.element = fragment.s().i.value
    val state = fragment.s().i
    ReaderFlowOperator(6, state, NavigatorStateCollector(fragment, previous, null, 16)).launchIn(scope)
}

internal suspend fun clearEmptyDownload(task: DownloadTaskInfo, conflict: ConflictOwner): Unit {
    // The registry entry for this key is removed only when no listeners remain on the task.
    if (task.listeners.isEmpty()) {
        task.registry.entries.remove(task.key)
    }
}

internal suspend fun claimDownloadJob(scope: CoroutineScope, holder: DownloadListener): Boolean {
    // Takes the previous job and clears the slot in one atomic step, then hands that job to
    // RestartTask.
    val current = holder.activeJob.getAndSet(null)
    val activeJob = holder.activeJob

    val job = scope.launch(block = RestartTask(current, holder, null, 9) as (suspend CoroutineScope.() -> Unit))

    // Store the new job unless another one was registered meanwhile.
    while (true) {
        // The loop returns true if the slot is still empty and the new job is stored. It returns
        // false if another job was stored first, although the new job is already running. If the
        // slot reads null again, the loop retries.
        if (activeJob.compareAndSet(null, job)) {
            return true
        }
        val existing = activeJob.get()
        if (existing != null) {
            return false
        }
    }
}

internal suspend fun publishResourceSearch(request: ResourceSearchRequest, note: NoteEntity): Unit {
    val info = SdkInitializer.requireSdk().findDownloadInfo(request.resource, LicenseType.FULL)
    if (info != null) {
        val bus = qy.d_2.b()
        // When the download info has no fileKey, a null event is still posted to the bus.
        var event: ResourceFileInfo? = null
        val key = info.fileKey
        if (key != null) {
            event = ResourceFileInfo(true, note, info.fileId, info.fileName(), key)
        }
        bus.f(event)
    } else {
        // When no download info is found, a default ResourceFileInfo is posted instead.
        qy.d_2.b().f(ResourceFileInfo())
    }
}

internal suspend fun publishResourceFile(resourceId: String, note: NoteEntity): Unit {
    val info = SdkInitializer.requireSdk().findDownloadInfo(resourceId, LicenseType.FULL)
    // Unlike publishResourceSearch, nothing is posted when no download info is found.
    if (info != null) {
        val bus = qy.d_2.b()
        val fileId = info.fileId
        val fileName = info.fileName()
        // The shared AccountHolder is created on first use, and the same instance is reused
        // afterwards.
        if (AccountHolder.instance == null) {
            AccountHolder.instance = AccountHolder()
        }
        val holder = AccountHolder.instance!!
        // holder.account is cast to String, so a value of any other non-null type throws
        // ClassCastException here.
        bus.f(ResourceFileEvent(note, fileId, fileName, holder.account as String))
    }
}

internal suspend fun showRemoveFromShelfDialog(feature: BookReadTrialFeature, config: RemoveFromShelfDialogConfig): Unit {
    // Does nothing when the trial state is disabled.
    if (!feature.trialState.isEnabled()) return

    val dialog = RemoveFromShelfDialog(
        feature.context,
        TrialRemoveClickAction(feature, 0),
        TrialRemoveClickAction(feature, 1),
        config
    )
    // The dialog is stored on the feature before it is shown, so the feature keeps a reference to
    // the visible dialog.
    feature.removeDialog = dialog
    dialog.show()
}

internal suspend fun resolveTrialAuthor(feature: BookReadTrialFeature, author: String): Unit {
    if (!feature.trialState.isEnabled()) return

    feature.authorName = author
    // authorName is always updated, but bookInfo is copied with the new author only when it is
    // non-null.
    feature.bookInfo = feature.bookInfo?.copy(
        authorName = author
    )
    AppUtils.log("BookReadTrialFeature", "[TRIAL] author fallback resolved=$author resourceId=${feature.bookId}")
}
