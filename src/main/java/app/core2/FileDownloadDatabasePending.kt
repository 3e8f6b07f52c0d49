package app.core2

import accounts.GoogleAccount
import actionbar.ActionBarHost
import analytics.AnalyticsEventListener
import android.animation.ValueAnimator
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import appconfig.AppConfig
import breadcrumbs.BreadcrumbSource
import com.ralterix.lib.layout.SmartRefreshLayout
import com.google.android.gms.internal.measurement.b4_2
import com.google.android.gms.internal.measurement.g5_2
import com.pelnetec.talnenia.tools.download.Stoppable
import com.pelnetec.talnenia.ui.InternetSpeedUpActivity
import com.pelnetec.talnenia.ui.home.HomeMainActivity
import com.pelnetec.talnenia.ui.user.BookNoteDetailActivity
import contextprefs.ContextPrefs
import crashlogs.BreadcrumbHandler
import crashlogs.LogWriteTask
import androidx.credentials.Credential
import credential.CredentialRequest
import androidx.credentials.CustomCredential
import credentialerrors.CredentialCancelledException
import credentialerrors.CredentialFetchException
import credentialerrors.NoStoredCredentialException
import downloader.DownloadDbOpenHelper
import downloader.DownloadStore
import environments.Environment
import flags.Flags
import formats.FormatHints
import googleid.IdTokenOption
import googleid.IdTokenParser
import hooks.Hook
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URLConnection
import java.util.concurrent.CancellationException
import lazylayout.LayoutInfo
import lazylayout.LazyState
import listops.ListOps
import logging.DownloadLog
import measurement.MeasurementFlags
import measurement.MeasurementService
import menu.MenuCallback
import menu.MenuModel
import models.ConnectionModel
import models.DownloadModel
import nullables.NullableLists
import opening.OpenedAsset
import opening.ReadError
import opening.ReadingFailed
import opening.SniffError
import opening.UnsupportedFormat
import opening.UnsupportedFormatError
import org.json.JSONException
import org.json.JSONObject
import outcome.Failure
import outcome.FileExtension
import outcome.Outcome
import outcome.ResourceSource
import outcome.Success
import prefetch.PrefetchHandle
import prefetching.ItemPrefetchCallback
import pullinternal.InternalPullView
import pullstate.PullState
import pullstate.SpinnerPlacement
import reading.ReadFailure
import registry.Registry
import resources.CachedResource
import resources.Resource
import resources.ResourceProperties
import signin.NoAccount
import signin.SignInCancelled
import signin.SignInError
import signin.SignInSuccess
import snapshot.Snapshots
import tasks.SuccessListener
import tasks.TaskHolder
import text.FileNames
import tokens.IdTokens

/**
 * Members of FileDownloadDatabase that nothing in the app calls; moved out unchanged: they need
 * SmartRefreshLayout's kernel, Readium's asset opener, Google ID sign-in, Play services measurement
 * and Compose lazy-layout internals, and classes that exist nowhere.
 */
private class FileDownloadDatabasePending {

    var wrapped: Any? = null

    fun updateSpinnerOffset(t: InternalPullView, offset: Int) {
        val layout = wrapped as SmartRefreshLayout
        // The Paint is created lazily, the first time a nonzero offset is set.
        if (layout.P0 == null && offset != 0) {
            layout.P0 = Paint()
        }
        val header = layout.M0
        // Views are matched by identity. The header is checked first and wins if one view is both
        // header and footer.
        if (header != null && (header as InternalPullView).getView() === t.getView()) {
            layout.W0 = offset
            return
        }
        val footer = layout.N0
        if (footer != null && (footer as InternalPullView).getView() === t.getView()) {
            layout.X0 = offset
        }
    }

    /** Reads the resource properties, adds their media type and file extension to the hints and opens the asset. */
    suspend fun resolveMedia(mediaRef: Resource, locales: FormatHints): Outcome {
        // A failure to read the properties ends here as a ReadError, and the opener is never
        // called.
        val propertiesResult = mediaRef.fetchProperties() as Outcome
        val properties = when (propertiesResult) {
            is Success -> propertiesResult.value as ResourceProperties
            is Failure -> return Failure(ReadError(propertiesResult.error as ReadFailure))
        }
        val mediaTypeName = properties.get("mediaType") as? String
        val mediaType = if (mediaTypeName != null) b4_2.x(mediaTypeName) else null
        val fileName = properties.get("filename") as? String
        val extension = if (fileName != null) FileNames.extensionOf(fileName) else null
        val mediaTypes = NullableLists.ofNotNull(mediaType)
        val extensions = NullableLists.ofNotNull(if (extension != null) FileExtension(extension) else null)
        val opener = wrapped as android.support.v4.media.session.r
        val source = ResourceSource(mediaRef)
        val hints = FormatHints(
            ListOps.concat(mediaTypes, locales.mediaTypes),
            ListOps.concat(extensions, locales.fileExtensions)
        )
        val openResult = opener.Y(source, hints) as Outcome
        return when (openResult) {
            is Success -> Success(openResult.value)
            is Failure -> {
                val error = openResult.error as SniffError
                val mapped = when (error) {
                    // Sniff failures are mapped one to one: an unknown format becomes
                    // UnsupportedFormatError, and a read failure keeps its cause.
                    UnsupportedFormat -> UnsupportedFormatError("Asset format is not supported.", error)
                    is ReadingFailed -> ReadError(error.failure)
                }
                Failure(mapped)
            }
        }
    }

    fun setState(state: PullState) {
        val layout = wrapped as SmartRefreshLayout
        val footerLocked = layout.G
        // A state the layout cannot take right now, because it is opening or refresh/load is not
        // enabled, is kept as the vice state instead of being dropped.
        when (state) {
            PullState.None -> layout.s()
            PullState.PullDownToRefresh -> {
                if (!layout.T0.isOpening && layout.o()) {
                    layout.q(PullState.PullDownToRefresh)
                } else {
                    layout.setViceState(PullState.PullDownToRefresh)
                }
            }
            PullState.PullUpToLoad -> {
                if (layout.n()) {
                    val current = layout.T0
                    // Pull-up states also need the layout not to be finishing, and are refused
                    // while both R and G are set.
                    if (!current.isOpening && !current.isFinishing && (!layout.R || !footerLocked)) {
                        layout.q(PullState.PullUpToLoad)
                        return
                    }
                }
                layout.setViceState(PullState.PullUpToLoad)
            }
            PullState.PullDownCanceled -> {
                if (!layout.T0.isOpening && layout.o()) {
                    // Canceled states are applied first and then reset with s(), so listeners
                    // still see the cancel.
                    layout.q(PullState.PullDownCanceled)
                    layout.s()
                } else {
                    layout.setViceState(PullState.PullDownCanceled)
                }
            }
            PullState.PullUpCanceled -> {
                if (layout.n() && !layout.T0.isOpening && (!layout.R || !footerLocked)) {
                    layout.q(PullState.PullUpCanceled)
                    layout.s()
                } else {
                    layout.setViceState(PullState.PullUpCanceled)
                }
            }
            PullState.ReleaseToRefresh -> {
                if (!layout.T0.isOpening && layout.o()) {
                    layout.q(PullState.ReleaseToRefresh)
                } else {
                    layout.setViceState(PullState.ReleaseToRefresh)
                }
            }
            PullState.ReleaseToLoad -> {
                if (layout.n()) {
                    val current = layout.T0
                    if (!current.isOpening && !current.isFinishing && (!layout.R || !footerLocked)) {
                        layout.q(PullState.ReleaseToLoad)
                        return
                    }
                }
                layout.setViceState(PullState.ReleaseToLoad)
            }
            PullState.ReleaseToTwoLevel -> {
                if (!layout.T0.isOpening && layout.o()) {
                    layout.q(PullState.ReleaseToTwoLevel)
                } else {
                    layout.setViceState(PullState.ReleaseToTwoLevel)
                }
            }
            PullState.RefreshReleased -> {
                if (!layout.T0.isOpening && layout.o()) {
                    layout.q(PullState.RefreshReleased)
                } else {
                    layout.setViceState(PullState.RefreshReleased)
                }
            }
            PullState.LoadReleased -> {
                if (!layout.T0.isOpening && layout.n()) {
                    layout.q(PullState.LoadReleased)
                } else {
                    layout.setViceState(PullState.LoadReleased)
                }
            }
            PullState.Refreshing -> layout.y()
            PullState.Loading -> layout.x()
            PullState.RefreshFinish -> {
                // A finish is applied only from the matching active state; otherwise it is
                // ignored.
                if (layout.T0 == PullState.Refreshing) {
                    layout.q(PullState.RefreshFinish)
                }
            }
            PullState.LoadFinish -> {
                if (layout.T0 == PullState.Loading) {
                    layout.q(PullState.LoadFinish)
                }
            }
            PullState.TwoLevelReleased -> layout.q(PullState.TwoLevelReleased)
            PullState.TwoLevelFinish -> layout.q(PullState.TwoLevelFinish)
            PullState.TwoLevel -> layout.q(PullState.TwoLevel)
            else -> {
            }
        }
    }

    /** Requests a Google ID token credential through the wrapped request function. */
    suspend fun requestGoogleCredential(activity: Activity): Any {
        try {
            val environment = AppConfig.environment
            // TEST uses its own server client ID, and every other environment shares the
            // production one.
            val serverClientId = when (environment) {
                Environment.TEST -> "TEST_SERVER_CLIENT_ID.apps.googleusercontent.com"
                Environment.PROD, Environment.INNER, Environment.BETA -> "PROD_SERVER_CLIENT_ID.apps.googleusercontent.com"
            }
            val option = IdTokenOption(serverClientId)
            val options = ArrayList<IdTokenOption>()
            options.add(option)
            val request = CredentialRequest(ListOps.copyOf(options))
            @Suppress("UNCHECKED_CAST")
            val fetch = (wrapped as (Activity, CredentialRequest) -> (suspend () -> Any?)).invoke(activity, request)
            val credential = fetch() as Credential
            // Only a custom credential of the Google ID token type is accepted. Any other
            // credential gives "unexpected_credential", and a parse failure falls through to
            // "invalid_credential".
            if (credential is CustomCredential
                && credential.type == "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"
            ) {
                val token = IdTokenParser.parse(credential.data)
                val idToken = token.idToken
                val pictureUri: Uri? = token.pictureUri
                return SignInSuccess(
                    GoogleAccount(
                        idToken, IdTokens.extractSubject(idToken), token.displayName, token.accountId,
                        pictureUri?.toString()
                    )
                )
            }
            return SignInError("unexpected_credential")
        } catch (e: CancellationException) {
            throw e
        } catch (e: CredentialCancelledException) {
            return SignInCancelled
        } catch (e: NoStoredCredentialException) {
            return NoAccount
        } catch (e: CredentialFetchException) {
            return SignInError(e.errorType())
        } catch (e: Exception) {
            return SignInError("invalid_credential")
        }
    }

    suspend fun openStream(mediaRef: Resource, locales: FormatHints): Outcome {
        val result = resolveMedia(CachedResource(mediaRef), locales)
        return when (result) {
            is Success -> {
                val opened = result.value as OpenedAsset
                // The opened asset is closed once toAsset returns, including when it throws.
                val asset = opened.use { it.toAsset() }
                Success(asset)
            }
            is Failure -> Failure(result.error)
        }
    }

    /** Stores the event name and parameters as a URI together with the current time. */
    fun saveEventUri(name: String, bundle: Bundle) {
        val service = wrapped as MeasurementService
        val scheduler = service.scheduler
        val prefs = service.prefs
        // Must run on the measurement worker thread. Nothing is stored while the service is
        // disabled or the bundle is empty.
        MeasurementService.checkSchedulerReady(scheduler)
        scheduler.checkOnWorkerThread()
        if (!service.isDisabled()) {
            val uri: String?
            if (bundle.isEmpty()) {
                uri = null
            } else {
                // An empty name becomes the path "auto". Name "buy" with {item=a} gives
                // "buy?item=a".
                val path = if (name.isEmpty()) "auto" else name
                val builder = Uri.Builder()
                builder.path(path)
                for (key in bundle.keySet()) {
                    builder.appendQueryParameter(key, bundle.getString(key))
                }
                uri = builder.build().toString()
            }
            if (!TextUtils.isEmpty(uri)) {
                MeasurementService.checkPrefsReady(prefs)
                prefs.eventUri.set(uri)
                val time = prefs.eventUriTime
                time.b(System.currentTimeMillis())
            }
        }
    }

    fun isExpired(): Boolean {
        if (this.hasEntries()) {
            val service = wrapped as MeasurementService
            val currentTime = System.currentTimeMillis()
            val prefs = service.prefs
            MeasurementService.checkPrefsReady(prefs)
            // Expired only when a time was stored and more than eventUriTtl milliseconds have
            // passed since then.
            if (currentTime - prefs.eventUriTime.a() > service.config.getLong(null, MeasurementFlags.eventUriTtl)) {
                return true
            }
        }
        return false
    }

    fun hasEntries(): Boolean {
        val prefs = (wrapped as MeasurementService).prefs
        MeasurementService.checkPrefsReady(prefs)
        // A stored time of 0 or less means no event URI was ever saved.
        return prefs.eventUriTime.a() > 0L
    }

    /** Moves the spinner to [spinner] and updates the content, header and footer to match. */
    fun onOffsetChanged(spinner: Int, dragging: Boolean) {
        var offset: Int? = 0
        val layout = wrapped as SmartRefreshLayout
        val footerFollowsContent = layout.F
        val headerFollowsContent = layout.E
        val kernel = layout.R0
        // An unchanged spinner returns early unless the header or footer supports horizontal drag.
        // Those views still need the drag position when the vertical offset is unchanged.
        if (layout.b == spinner) {
            val header = layout.M0
            if (header == null || !(header as InternalPullView).supportsHorizontalDrag()) {
                val footer = layout.N0
                if (footer == null || !(footer as InternalPullView).supportsHorizontalDrag()) {
                    return
                }
            }
        }
        val oldSpinner = layout.b
        layout.b = spinner
        // The state only changes during a drag. Passing header height times K0 means release to
        // refresh, unless two-level is already armed. For example, height 100 and K0 1.0 switch
        // state once the spinner passes 100. Load states are never set while R is true.
        if (dragging && layout.U0.isDragging) {
            if (spinner > layout.C0 * layout.K0) {
                if (layout.T0 != PullState.ReleaseToTwoLevel) {
                    kernel.setState(PullState.ReleaseToRefresh)
                }
            } else if (-spinner > layout.E0 * layout.L0 && !layout.R) {
                kernel.setState(PullState.ReleaseToLoad)
            } else if (spinner < 0 && !layout.R) {
                kernel.setState(PullState.PullUpToLoad)
            } else if (spinner > 0) {
                kernel.setState(PullState.PullDownToRefresh)
            }
        }

        val content = layout.O0
        if (content != null) {
            var headerOffset: Int? = null
            // A header that follows the content, or sits FixedBehind, moves the content by the
            // spinner. Coming back from a negative spinner resets the offset to 0. A null offset
            // leaves the content where it is.
            if (spinner >= 0) {
                val header = layout.M0
                if (header != null) {
                    if (headerFollowsContent || (header as InternalPullView).getSpinnerStyle() == SpinnerPlacement.FixedBehind) {
                        headerOffset = spinner
                    } else if (oldSpinner < 0) {
                        headerOffset = offset
                    }
                }
            }
            if (spinner <= 0) {
                val footer = layout.N0
                if (footer != null) {
                    if (footerFollowsContent || (footer as InternalPullView).getSpinnerStyle() == SpinnerPlacement.FixedBehind) {
                        offset = spinner
                    } else if (oldSpinner <= 0) {
                        offset = headerOffset
                    }
                } else {
                    offset = headerOffset
                }
            } else {
                offset = headerOffset
            }

            if (offset != null) {
                layout.O0.moveSpinner(offset, layout.r, layout.s)
                // Redraw only on the side being moved, or the side just left, and only when that
                // side draws behind the content or has a nonzero background offset.
                val headerRedraw = layout.C && (layout.M0 as InternalPullView?)?.getSpinnerStyle() == SpinnerPlacement.FixedBehind || layout.W0 != 0
                val footerRedraw = layout.D && (layout.N0 as InternalPullView?)?.getSpinnerStyle() == SpinnerPlacement.FixedBehind || layout.X0 != 0
                if (headerRedraw && (offset >= 0 || oldSpinner > 0) || footerRedraw && (offset <= 0 || oldSpinner < 0)) {
                    layout.invalidate()
                }
            }
        }

        if ((spinner >= 0 || oldSpinner > 0) && layout.M0 != null) {
            val max = Math.max(spinner, 0)
            val headerHeight = layout.C0
            val maxDrag = (headerHeight * layout.I0).toInt()
            // A zero height divides by 1 to avoid dividing by zero. Spinner 50 with height 100
            // gives percent 0.5, and with I0 at 2.5 maxDrag is 250.
            val percent = max * 1.0f / (if (headerHeight == 0) 1 else headerHeight)
            if (layout.o() || layout.T0 == PullState.RefreshFinish && !dragging) {
                if (oldSpinner != layout.b) {
                    if ((layout.M0 as InternalPullView).getSpinnerStyle() == SpinnerPlacement.Translate) {
                        (layout.M0 as InternalPullView).getView().setTranslationY(layout.b.toFloat())
                        if (layout.W0 != 0 && layout.P0 != null && !headerFollowsContent) {
                            layout.invalidate()
                        }
                    } else if ((layout.M0 as InternalPullView).getSpinnerStyle() == SpinnerPlacement.Scale) {
                        (layout.M0 as InternalPullView).getView().requestLayout()
                    }

                    if (!dragging) {
                        (layout.M0 as InternalPullView).onMoving(false, percent, max, headerHeight, maxDrag)
                    }
                }

                if (dragging) {
                    if ((layout.M0 as InternalPullView).supportsHorizontalDrag()) {
                        val offsetX = layout.j.toInt()
                        val width = layout.getWidth()
                        val percentX = layout.j / (if (width == 0) 1 else width)
                        (layout.M0 as InternalPullView).onHorizontalDrag(percentX, offsetX, width)
                        (layout.M0 as InternalPullView).onMoving(true, percent, max, headerHeight, maxDrag)
                    } else if (oldSpinner != layout.b) {
                        (layout.M0 as InternalPullView).onMoving(true, percent, max, headerHeight, maxDrag)
                    }
                }
            }
        }

        if ((spinner <= 0 || oldSpinner < 0) && layout.N0 != null) {
            // The footer distance is positive: a spinner of -30 gives distance 30.
            val distance = -Math.min(spinner, 0)
            val footerHeight = layout.E0
            val maxDrag = (footerHeight * layout.J0).toInt()
            val percent = distance * 1.0f / (if (footerHeight == 0) 1 else footerHeight)
            // Footer updates run only while loading is enabled, or once after LoadFinish when not
            // dragging, so the footer can animate back.
            if (layout.n() || layout.T0 == PullState.LoadFinish && !dragging) {
                if (oldSpinner != layout.b) {
                    if ((layout.N0 as InternalPullView).getSpinnerStyle() == SpinnerPlacement.Translate) {
                        (layout.N0 as InternalPullView).getView().setTranslationY(layout.b.toFloat())
                        if (layout.X0 != 0 && layout.P0 != null && !footerFollowsContent) {
                            layout.invalidate()
                        }
                    } else if ((layout.N0 as InternalPullView).getSpinnerStyle() == SpinnerPlacement.Scale) {
                        (layout.N0 as InternalPullView).getView().requestLayout()
                    }

                    if (!dragging) {
                        (layout.N0 as InternalPullView).onMoving(false, percent, distance, footerHeight, maxDrag)
                    }
                }

                if (dragging) {
                    if ((layout.N0 as InternalPullView).supportsHorizontalDrag()) {
                        val offsetX = layout.j.toInt()
                        val width = layout.getWidth()
                        val percentX = layout.j / (if (width != 0) width else 1)
                        (layout.N0 as InternalPullView).onHorizontalDrag(percentX, offsetX, width)
                        (layout.N0 as InternalPullView).onMoving(true, percent, distance, footerHeight, maxDrag)
                    } else if (oldSpinner != layout.b) {
                        (layout.N0 as InternalPullView).onMoving(true, percent, distance, footerHeight, maxDrag)
                    }
                }
            }
        }
    }

    fun registerReceiver(param1: Int): ValueAnimator {
        val layout = wrapped as SmartRefreshLayout
        return layout.k(
            param1,
            0,
            layout.y,
            layout.f
        )
    }

    // Moved later (H105): the FileDownloader store role (kind 12 and the DownloadStore members), the
    // appcompat menu callback, the Crashlytics breadcrumb receiver, the Play services task listener,
    // the Stoppable stop() and reloadNoteDetail. Nothing outside Pending files builds kind 12 or 13 or
    // calls these members. The class header was:
    // class FileDownloadDatabase : MenuCallback, DownloadStore, Stoppable, Hook,
    //     SuccessListener<Void?>, AnalyticsEventListener, BreadcrumbSource {
    // and the constructor(kind: Int) branches were:
    // 12 -> DownloadDbOpenHelper(g5_2.b, "filedownloader.db", null, 4).writableDatabase
    // 13 -> Registry.getInstance()

    override fun onCloseMenu(menu: MenuModel, allMenusAreClosing: Boolean) {
        (wrapped as ActionBarHost).closeMenu(menu)
    }

    override fun onOpenSubMenu(menu: MenuModel): Boolean {
        val callback = (wrapped as ActionBarHost).window.callback
        if (callback != null) {
            callback.onMenuOpened(108, menu)
        }
        return true
    }

    override fun onTaskStarted(id: Int) {
    }

    override fun onTaskQueued(id: Int) {
    }

    override fun updateConnectionCount(id: Int, count: Int) {
        val values = ContentValues()

        values.put("connectionCount", count)


        (wrapped as SQLiteDatabase).update("filedownloader", values, "_id = ? ", arrayOf(id.toString()))
    }

    override fun updateRetry(
        id: Int,
        throwable: Exception
    ) {
        val values = ContentValues()
        values.put("errMsg", throwable.toString())
        values.put("status", 5.toByte())
        updateRecord(id, values)
    }

    override fun updatePaused(
        soFar: Long,
        id: Int
    ) {
        val values = ContentValues()

        // Each update method writes its own status byte, so the last call decides the stored
        // status.
        values.put("status", (-2).toByte())

        values.put("sofar", soFar)


        updateRecord(id, values)
    }

    override fun updateConnected(total: Long, id: Int, etag: String?, filename: String?) {
        val values = ContentValues()

        values.put("status", 2.toByte())
        values.put("total", total)
        // A null etag or filename is written as NULL, replacing any earlier value.
        values.put("etag", etag)

        values.put("filename", filename)
        updateRecord(id, values)
    }

    /**
     * Progress and connection data only; the stored status is left as it was.
     */
    override fun updateDownloadInfo(
        id: Int,
        etag: String?,
        soFar: Long,
        total: Long,
        connectionCount: Int
    ) {
        val values = ContentValues()

        values.put("sofar", soFar)
        values.put("total", total)

        values.put("etag", etag)
        values.put("connectionCount", connectionCount)
        updateRecord(id, values)
    }

    override fun updateProgress(
        soFar: Long,
        id: Int
    ) {
        val values = ContentValues()

        values.put("status", 3.toByte())

        values.put("sofar", soFar)
        updateRecord(id, values)
    }

    fun reloadNoteDetail() {
        val activity = wrapped as BookNoteDetailActivity
        // The count is taken before clearing, so the reload asks for as many notes as were shown:
        // 40 shown reloads notes 0 to 40.
        val count = activity.getAdapter().count
        activity.getAdapter().clear()
        activity.loadNotes(0, count)
    }

    /**
     * Updates by _id only. A missing row changes nothing, and no row is inserted.
     */
    fun updateRecord(id: Int, values: ContentValues) {
        (wrapped as SQLiteDatabase).update("filedownloader", values, "_id = ? ", arrayOf(id.toString()))
    }

    override fun updateError(
        id: Int,
        soFar: Long,
        e: Throwable
    ) {
        val values = ContentValues()
        values.put("errMsg", e.toString())
        values.put("status", (-1).toByte())


        values.put("sofar", soFar)
        updateRecord(id, values)
    }

    override fun registerHandler(handler: BreadcrumbHandler) {
        // With the no-argument constructor the wrapped value is null until this runs, and onEvent
        // ignores events until then.
        wrapped = handler
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Registered Firebase Analytics event receiver for breadcrumbs", null)
        }
    }

    override fun onEvent(var1: String, var2: Bundle) {
        val handler = wrapped as BreadcrumbHandler?
        if (handler != null) {
            try {
                // The breadcrumb is "$A$:" followed by the JSON from bundleToJson. Elapsed time is
                // counted from the core's start time, and the write runs on the disk worker, not
                // the caller's thread.
                val message = "\$A\$:" + bundleToJson(var1, var2)
                val core = handler.core
                val elapsed = System.currentTimeMillis() - core.startTime
                core.workers.diskWrite.submit(LogWriteTask(core, elapsed, message, 0))
            } catch (var6: JSONException) {
                io.sentry.android.core.AppLog.warn("FirebaseCrashlytics", "Unable to serialize Firebase Analytics event to breadcrumb.", null)
            }
        }
    }

    /**
     * Empties both tables but keeps the schema.
     */
    override fun clear() {
        val var1: SQLiteDatabase = wrapped as SQLiteDatabase
        var1.delete("filedownloader", null, null)
        var1.delete("filedownloaderConnection", null, null)
    }

    /**
     * A connection is keyed by task id and connectionIndex together.
     */
    override fun updateConnectionOffset(id: Int, index: Int, offset: Long) {
        val values = ContentValues()
        values.put("currentOffset", offset)
        (wrapped as SQLiteDatabase).update(
            "filedownloaderConnection",
            values,
            "id = ? AND connectionIndex = ?",
            arrayOf(id.toString(), index.toString())
        )
    }

    override fun removeConnections(id: Int) {
        val delete = "DELETE FROM filedownloaderConnection WHERE id = $id"
        (wrapped as SQLiteDatabase).execSQL(delete)
    }

    /**
     * Gives an empty list when the task has no connections. The cursor is closed even if reading a
     * row throws.
     */
    override fun findConnections(id: Int): ArrayList<ConnectionModel> {
        val connectionList = ArrayList<ConnectionModel>()
        var cursor: Cursor? = null
        try {
            val sql = "SELECT * FROM filedownloaderConnection WHERE id = ?"
            cursor = (wrapped as SQLiteDatabase).rawQuery(
                sql,
                arrayOf(id.toString())
            )
            while (cursor.moveToNext()) {
                val model = ConnectionModel()
                // The id comes from the argument, not from a column.
                model.id = id
                model.index =
                    cursor.getInt(cursor.getColumnIndex("connectionIndex"))
                model.startOffset = cursor.getLong(cursor.getColumnIndex("startOffset"))
                model.currentOffset =
                    cursor.getLong(cursor.getColumnIndex("currentOffset"))
                model.endOffset = cursor.getLong(cursor.getColumnIndex("endOffset"))
                connectionList.add(model)
            }
        } finally {
            cursor?.close()

        }
        return connectionList
    }


    override fun stop() {
        val mainActivity = wrapped as HomeMainActivity
        mainActivity.getDownloadManager().stopAll(null)
    }

    override fun find(id: Int): DownloadModel? {
        var cursor: Cursor? = null
        try {
            val db = wrapped as SQLiteDatabase
            val sql = "SELECT * FROM filedownloader WHERE _id = ?"
            cursor = db.rawQuery(sql, arrayOf(id.toString()))
            // Only the first matching row is read. Null when there is none.
            return if (!cursor.moveToNext()) {
                null
            } else fromCursor(cursor)
        } finally {
            cursor?.close()
        }
    }

    /**
     * True only when at least one row was deleted.
     */
    override fun remove(id: Int): Boolean {
        return (wrapped as SQLiteDatabase).delete(
            "filedownloader",
            "_id = ?",
            arrayOf(id.toString())
        ) != 0
    }

    override fun onCompleted(id: Int) {
        // Only the task row is removed; its rows in filedownloaderConnection stay.
        remove(id)
    }

    /**
     * The row is updated if one with this id exists, otherwise inserted. A null model is only
     * logged.
     */
    override fun update(model: DownloadModel?) {
        val db = wrapped as SQLiteDatabase
        if (model == null) {
            DownloadLog.warn(
                this,
                "update but model == null!"
            )
            return
        }
        val old = find(model.id)
        if (old != null) {
            db.update("filedownloader", model.toContentValues(), "_id = ? ", arrayOf(model.id.toString()))
        } else {
            db.insert("filedownloader", null, model.toContentValues())
        }
    }

    override fun insertConnection(var1: ConnectionModel) {
        (wrapped as SQLiteDatabase).insert(
            "filedownloaderConnection",
            null,
            var1.toContentValues()
        )
    }

    override fun onSuccess(result: Void?) {
        ((wrapped as PendingTask).holder as TaskHolder).completion.complete()
    }

    companion object {

        @JvmStatic
        fun prefetchItem(owner: FileDownloadDatabase, index: Int): PrefetchHandle {
            val state = owner.wrapped as LazyState
            val scope = Snapshots.current()
            val readObserver = scope?.readObserver()
            val previous = Snapshots.enterUnobserved(scope)
            // Reads the layout info without registering a snapshot read
            val layoutInfo = try {
                state.layoutInfoState.value as LayoutInfo
            } finally {
                // The read observer is restored even if reading the layout info throws. Otherwise
                // later reads in this snapshot would go unobserved.
                Snapshots.restore(scope, previous, readObserver)
            }
            return state.prefetcher.schedule(
                index,
                layoutInfo.constraints,
                state.prefetchScope,
                ItemPrefetchCallback(index, layoutInfo)
            )
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun bundleToJson(name: String, params: Bundle): String {
            val event = JSONObject()
            val parameters = JSONObject()
            for (key in params.keySet()) {
                // JSONObject.put wraps values it does not support as-is, such as nested bundles,
                // into JSON-compatible values.
                parameters.put(key, params.get(key))
            }
            event.put("name", name)
            event.put("parameters", parameters)
            return event.toString()
        }

        @JvmStatic
        fun fromCursor(cursor: Cursor): DownloadModel {
            val model = DownloadModel()
            model.id = cursor.getInt(cursor.getColumnIndex("_id"))
            model.url = cursor.getString(cursor.getColumnIndex("url"))
            val path = cursor.getString(cursor.getColumnIndex("path"))
            // True only when the stored value is exactly 1.
            val pathAsDirectory = cursor.getShort(cursor.getColumnIndex("pathAsDirectory")).toInt() == 1
            model.path = path
            model.pathAsDirectory = pathAsDirectory
            model.setStatus(cursor.getShort(cursor.getColumnIndex("status")).toByte())
            model.setSoFar(cursor.getLong(cursor.getColumnIndex("sofar")))
            model.setTotal(cursor.getLong(cursor.getColumnIndex("total")))
            model.errMsg = cursor.getString(cursor.getColumnIndex("errMsg"))
            model.etag = cursor.getString(cursor.getColumnIndex("etag"))
            model.filename = cursor.getString(cursor.getColumnIndex("filename"))
            model.connectionCount = cursor.getInt(cursor.getColumnIndex("connectionCount"))
            return model
        }
    }

    // Moved from FileDownloadDatabase: the Play services measurement ContextPrefs role (its only
    // caller, ShoppingCartActivity, now gets the FileDownloadDatabase(target) constructor).
    constructor(context: Context) {
        wrapped = ContextPrefs(context, 1)
    }

    // Moved from FileDownloadDatabase(kind: Int)'s when: the branch for every kind other than 7.
    //        else -> Flags(15)

}
