package app.drm.migration

import analytics.DownloadEventExtras
import analytics.DownloadEvents
import analytics.MigrationCheckFunction
import analytics.downloadEvents
import android.content.Context
import android.system.Os
import android.system.OsConstants
import com.stripe.android.core.networking.DefaultStripeNetworkClient
import com.stripe.android.core.networking.StripeRequest
import com.stripe.android.link.LinkAccountUpdate
import com.stripe.android.link.LinkConfiguration
import com.stripe.android.link.ui.LinkContentKt
import com.stripe.android.link.ui.wallet.WalletScreenKt
import com.stripe.android.lpmfoundations.paymentmethod.PaymentMethodMetadata
import com.stripe.android.model.LinkBrand
import com.stripe.android.paymentelement.WalletButtonsViewClickHandler
import com.stripe.android.paymentsheet.CustomerStateHolder
import com.stripe.android.paymentsheet.DisplayableSavedPaymentMethod
import com.stripe.android.paymentsheet.PaymentOptionsViewModel
import com.stripe.android.paymentsheet.addresselement.InputAddressScreenKt
import com.stripe.android.paymentsheet.addresselement.InputAddressViewModel
import com.stripe.android.paymentsheet.repositories.PaymentMethodMessagePromotionsHelper
import com.stripe.android.paymentsheet.repositories.PaymentMethodMessagingPromotionsHelperKt
import com.stripe.android.paymentsheet.ui.DefaultSelectSavedPaymentMethodsInteractor
import com.stripe.android.paymentsheet.ui.WalletButtonsContent
import com.stripe.android.paymentsheet.ui.WalletButtonsInteractor
import com.stripe.android.paymentsheet.verticalmode.DefaultPaymentMethodVerticalLayoutInteractor
import com.stripe.android.paymentsheet.verticalmode.ManageScreenInteractor
import com.stripe.android.paymentsheet.verticalmode.ManageScreenUIKt
import com.stripe.android.paymentsheet.viewmodels.BaseSheetViewModel
import com.stripe.android.uicore.utils.StateFlowsKt
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.base.APP
import com.pelnetec.talnenia.drm.AccessPredicate
import com.pelnetec.talnenia.drm.WdrmFileUtils
import com.pelnetec.talnenia.tools.download.DownloadStatus2
import com.pelnetec.talnenia.tools.download.DownloadTask
import com.pelnetec.talnenia.tools.download.TransferSpecV2
import com.pelnetec.talnenia.ui.reader.readium.PagedReaderView
import com.pelnetec.talnenia.ui.reader.readium.ReaderPage
import dispatch.DispatcherProvider
import dispatch.DrmWork
import drm.DescriptorParser
import drm.DeviceBinding
import drm.DrmArtifact
import drm.DrmArtifactIdentity
import drm.DrmCallbacks
import drm.DrmCrypto
import drm.DrmLicenseManager
import drm.DrmLicenseStore
import drm.DrmOptions
import app.drm.migration.DrmTask
import drm.EpochBlockingRunner
import drmstore.LicenseCache
import drmstore.LicenseCacheEntry
import drm.LicenseParser
import drmstore.PendingDescriptor
import drm.UserResourceRef
import androidx.compose.runtime.State as a3_2
import java.io.File
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.runBlocking
import pages.PageTarget
import app.scope.ScopeComposite
import pipeline.ApplyStage
import pipeline.BookLoader
import app.holder.StateHolder
import app.sync3.FileDownloadRepository
import sdk.JSdkInitializer
import app.vault.UserScope
import entity.store.serializers.LicenseType
import app.constants.DownloadState
import support.Quadruple
import telemetry.EventLog
import transitions.PageSwapEndAction
import util.PathUtils


/** Members of SwitchingFunction0 that nothing in the app calls; moved out unchanged: they need Stripe's internals or classes that exist nowhere. */
private class SwitchingFunction0Pending(private val first: Any?, private val second: Any?, private val third: Any?, private val kind: Int) {
    // Secondary constructors (kinds 2 and 7): no caller in the project.
    /**
     * The book goes in second and the loader in third, which is the order kind 2 reads them.
     */
    constructor(dispatchers: DispatcherProvider, loader: BookLoader, book: DrmV1MigrationBook) : this(dispatchers, book, loader, 2)

    /**
     * fresh is stored as third, entry as first and cache as second, matching kind 7.
     */
    constructor(fresh: Ref.BooleanRef, entry: LicenseCacheEntry, cache: LicenseCache) : this(entry, cache, fresh, 7)

    // Branches of invoke()'s when (kind): no constructor call with these kinds in the project (only kind 25 is built).
    fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val migrator = first as BookMigrator
                val book = second as DrmV1MigrationBook
                val migrated = third as Ref.BooleanRef
                val services = migrator.services
                val checkStage = services.checkStage as Quadruple
                var eligible = false
                val checkRunner = checkStage.second as EpochBlockingRunner?
                if (checkRunner != null) {
                    val resolution = checkStage.first as BookResolution
                    val root = checkStage.third as File
                    val repository = checkStage.fourth as BookRepository
                    // "== true" treats a null or non-Boolean result as not eligible. Without a
                    // check runner, no book is ever migrated.
                    eligible = checkRunner.run(MigrationCheckFunction(book, resolution, root, repository, 6)) == true
                }
                if (eligible && !Quadruple.isExcluded(book.id)) {
                    val applyStage = services.applyStage as ApplyStage
                    val isLocal = book.isLocal
                    val applyRunner = applyStage.runner as EpochBlockingRunner?
                    if (applyRunner != null) {
                        val root = applyStage.root as File
                        val resolution = applyStage.resolution as BookResolution
                        val repository = applyStage.repository as BookRepository
                        applyRunner.run(MigrationApplyFunction(book, isLocal, root, resolution, repository))
                    }
                    // Set for every eligible, non-excluded book, even when no apply runner exists
                    // and nothing was applied.
                    migrated.element = true
                }
                Unit
            }
            1 -> {
                val books = first as List<*>
                val resolution = second as BookResolution
                val repository = third as BookRepository
                // Returns the number of deleted files. A file is deleted only if its name matches,
                // and failed deletes are not counted. An empty list gives 0.
                books.sumOf { book ->
                    StagingFiles.listFiles(resolution.resolve(repository, (book as DrmV1MigrationBook).id)).count { file ->
                        StagingFiles.namePattern.e(file.name) && file.delete()
                    }
                }
            }
            2 -> {
                val dispatchers = first as DispatcherProvider
                val loader = third as BookLoader
                val book = second as DrmV1MigrationBook
                // Blocks the calling thread until loading finishes on the DrmWork context.
                runBlocking(dispatchers.contextFor(DrmWork)) { loader.load(book) } as DrmArtifact
            }
            3 -> {
                val task = first as DrmTask
                val state = second as StateHolder
                val database = state.database as ScopeComposite
                val outcome = third as Ref.ObjectRef<Any?>
                val ref = task.resource
                val tempFile = task.tempFile
                val directory = task.directory
                val artifact = task.artifact
                val descriptor = artifact.descriptor
                val digest = artifact.digest
                val length = artifact.length
                val identity = descriptor.identity
                val resourceId = ref.resourceId
                val artifactId = ref.artifactId
                val artifactKind = ref.kind
                // The descriptor's identity must match the task's resource on resource id, kind
                // and artifact id. On any mismatch nothing is touched, and outcome keeps its
                // previous value.
                if (identity.resourceId == resourceId && identity.artifactKind == artifactKind && identity.artifactId == artifactId) {
                    // Both checks run before any file work, so returning here leaves the temp file
                    // and the database as they were.
                    if (!((state.accepts as DrmCallbacks).invoke(ref, descriptor) as Boolean)) return Unit
                    if (!(task.isCurrent.invoke() as Boolean)) return Unit
                    val existing = database.findCommitted(directory, ref.user, ref.resourceId, ref.kind, task.retainPrevious)
                    val existingFile = if (existing != null) File(directory, existing.fileName) else null
                    // Reuse is allowed only when the row matches descriptor, length and digest and
                    // the file on disk is a regular file of that same length. A truncated file
                    // with a correct row is replaced.
                    val sameCompleteFile = existing != null && existing.descriptor == descriptor && existing.length == length &&
                        existing.digest == digest && existingFile != null && existingFile.isFile && existingFile.length() == length
                    // With no committed row the left side is null, so a new file is committed only
                    // when expectedArtifactId is also null. An existing row must carry the
                    // expected artifact id unless it already holds this exact file.
                    if (!sameCompleteFile && existing?.descriptor?.identity?.artifactId != task.expectedArtifactId) return Unit
                    // The temp file must sit in the target directory, so the rename below stays
                    // within one directory.
                    require(tempFile.parentFile.canonicalFile == directory.canonicalFile)
                    val fileName = if (sameCompleteFile) {
                        requireNotNull(existing).fileName
                    } else {
                        "v2-" + WdrmFileUtils.artifactFileStem(artifactKind, artifactId) + ".epub"
                    }
                    val target = File(directory, fileName)
                    // The temp file and the target must be different files, or the commit would
                    // rename a file onto itself.
                    require(tempFile.canonicalFile != target.canonicalFile)
                    if (sameCompleteFile) {
                        // When the complete file already exists, the new download is discarded. A
                        // temp file that is already gone is accepted.
                        check(!tempFile.exists() || tempFile.delete()) { "DRM 临时文件清理失败" }
                    } else {
                        // renameTo reports failure by returning false, which this turns into an
                        // IllegalStateException before any row is written.
                        check(tempFile.renameTo(target)) { "DRM 密文原子提交失败" }
                        // Flush the directory entry so the rename survives a crash.
                        val directoryFd = Os.open(directory.absolutePath, OsConstants.O_RDONLY, 0)
                        try {
                            Os.fsync(directoryFd)
                        } catch (error: Throwable) {
                            try {
                                Os.close(directoryFd)
                            } catch (closeError: Throwable) {
                                error.addSuppressed(closeError)
                            }
                            throw error
                        }
                        Os.close(directoryFd)
                        // The algorithm, KDF and record version are fixed literals here, not taken
                        // from the descriptor. Only the descriptor's own fields vary.
                        val root = mapOf(
                            "descriptorId" to descriptor.descriptorId,
                            "environment" to identity.environment,
                            "resourceId" to identity.resourceId,
                            "artifactId" to identity.artifactId,
                            "releaseId" to identity.releaseId,
                            "artifactKind" to identity.artifactKind,
                            "keyId" to identity.keyId,
                            "keyGeneration" to identity.keyGeneration,
                            "contentAlgorithm" to "aes-256-gcm",
                            "contentKdf" to "hkdf-sha256",
                            "containerRecordVersion" to 1L,
                            "chunkSize" to descriptor.chunkSize,
                            "createdAt" to descriptor.createdAt,
                            "entries" to descriptor.entries.map { entry ->
                                mapOf(
                                    "path" to entry.path,
                                    "chunkCount" to entry.chunkCount,
                                    "plainLength" to entry.plainLength,
                                    "aadContextHash" to entry.aadContextHash,
                                    "cipherDigest" to entry.cipherDigest,
                                )
                            },
                        )
                        val encoded = DrmCrypto.encodeCanonical(root)
                        // The encoded descriptor must parse back within a 4 MiB bound before it is stored.
                        try {
                            DescriptorParser.validate(DrmCrypto.decodeBounded(4194304, encoded))
                        } catch (error: Exception) {
                            // ws.n_2.Z runs on the encoded bytes before rethrowing, and again in
                            // the finally after the insert, so it runs on every path once encoding
                            // has succeeded.
                            ws.n_2.Z(encoded)
                            throw error
                        }
                        try {
                            // The row is inserted only after the renamed file and its directory
                            // entry are flushed, so a stored row names a file that is already
                            // durable.
                            database.insertDescriptor(directory, ref.user, encoded, artifact.length, digest, fileName)
                        } finally {
                            ws.n_2.Z(encoded)
                        }
                    }
                    // If recordCommit returns false, the outcome is ROW_CHANGED and the previous
                    // file is kept. Without recordCommit, onCommitted is called and the commit
                    // always counts.
                    val recordCommit = task.recordCommit
                    val shouldRecord = if (recordCommit != null) {
                        recordCommit.invoke(fileName) as Boolean
                    } else {
                        task.onCommitted.invoke(fileName)
                        true
                    }
                    if (!shouldRecord) {
                        outcome.element = DrmOptions.ROW_CHANGED
                        return Unit
                    }
                    // The old file is removed only when previous versions are not retained and its
                    // name differs from the committed one. A failed delete is ignored.
                    if (!task.retainPrevious && existing != null) {
                        val previousName = existing.fileName.takeUnless { it == fileName }
                        if (previousName != null) File(directory, previousName).delete()
                    }
                    // This flush also runs when an existing file was reused, so the deletion above
                    // is made durable before COMMITTED is reported.
                    val directoryFd = Os.open(directory.absolutePath, OsConstants.O_RDONLY, 0)
                    try {
                        Os.fsync(directoryFd)
                    } catch (error: Throwable) {
                        try {
                            Os.close(directoryFd)
                        } catch (closeError: Throwable) {
                            error.addSuppressed(closeError)
                        }
                        throw error
                    }
                    Os.close(directoryFd)
                    outcome.element = DrmOptions.COMMITTED
                }
                Unit
            }
            4 -> {
                val userProvider = first as Function0<*>
                val manager = second as DrmLicenseManager
                val ref = third as UserResourceRef
                val user = userProvider.invoke() as String?
                val record = (manager.registry.store as DrmLicenseStore).find(ref.user, ref.resourceId, ref.kind)
                // A null user becomes "", and a missing record gives a null license.
                Pair(user ?: "", record?.license)
            }
            5 -> {
                val manager = first as DrmLicenseManager
                val pending = second as PendingDescriptor
                val bytes = third as ByteArray
                val store = manager.registry.store as DrmLicenseStore
                val ref = pending.resource
                val user = ref.user
                val resourceId = ref.resourceId
                val artifactKind = ref.kind
                // The license is parsed from at most 8192 bytes and verified against this resource
                // before anything is written. If verification throws, the store is untouched. The
                // raw bytes are what get stored.
                DrmLicenseStore.verify(LicenseParser.parse(DrmCrypto.decodeBounded(8192, bytes)), user, resourceId, artifactKind)
                store.openEntry(user, resourceId, artifactKind).write(bytes)
                Unit
            }
            6 -> {
                val cache = first as LicenseCache
                val resourceId = second as String
                val user = third as String
                // A null resolution leaves the cache untouched.
                val resolved = cache.resolver.resolve(resourceId, "full", "", null) ?: return Unit
                synchronized(cache.lock) {
                    val cached = cache.entries[resourceId]
                    // An entry is replaced only when it is missing or belongs to another user or
                    // revision. A matching entry keeps its old cachedAt, so re-resolving does not
                    // extend its lifetime.
                    if (cached == null || cached.resource.user != user || cached.resource.revision != resolved.revision) {
                        cache.entries[resourceId] = LicenseCacheEntry(resolved, (cache.clock.invoke() as Number).toLong())
                    }
                }
                Unit
            }
            7 -> {
                val fresh = third as Ref.BooleanRef
                val entry = first as LicenseCacheEntry
                val cache = second as LicenseCache
                val cachedAt = entry.cachedAt
                // A negative cachedAt or a clock behind cachedAt counts as stale. For example,
                // cachedAt 1000 is fresh at now 120999 and stale at 121000.
                val now = (cache.clock.invoke() as Number).toLong()
                // Entries stay valid for two minutes after they were cached.
                fresh.element = cachedAt >= 0L && now >= cachedAt && now - cachedAt < 120000L
                Unit
            }
            8 -> {
                val runner = first as EpochBlockingRunner
                val result = second as Ref.ObjectRef<Any?>
                val block = third as Function1<Any?, Any?>
                // When the runner is no longer current, the block is skipped and result keeps its
                // previous value.
                if (runner.isCurrent.invoke() as Boolean) {
                    result.element = block.invoke(runner.value)
                }
                Unit
            }
            // Kinds 9 to 20 forward the three values unchanged to the named functions.
            9 -> DefaultStripeNetworkClient.a(first as DefaultStripeNetworkClient, second as StripeRequest, third as File)
            10 -> LinkContentKt.p(first as CoroutineScope, second as Function1<Any?, Unit>, third as Function1<Any?, Unit>)
            11 -> WalletScreenKt.r(first as Function1<Any?, Unit>, second as LinkBrand, third as Function0<Unit>)
            12 -> PaymentOptionsViewModel.h(first as LinkConfiguration, second as PaymentOptionsViewModel, third as LinkAccountUpdate.Value)
            13 -> InputAddressScreenKt.d(first as InputAddressViewModel, second as a3_2<*>, third as a3_2<*>)
            14 -> {
                val helper = first as PaymentMethodMessagePromotionsHelper
                val code = second as String
                // The helper receives the metadata (third) before the code (second).
                PaymentMethodMessagingPromotionsHelperKt.a(helper, third as PaymentMethodMetadata, code)
            }
            15 -> DefaultSelectSavedPaymentMethodsInteractor.Companion.b(
                first as BaseSheetViewModel,
                second as PaymentMethodMetadata,
                third as PaymentMethodMessagePromotionsHelper,
            )
            16 -> WalletButtonsContent.c(first as WalletButtonsContent, second as WalletButtonsInteractor.WalletButton.GooglePay, third as WalletButtonsViewClickHandler)
            17 -> WalletButtonsContent.a(first as WalletButtonsContent, second as WalletButtonsInteractor.WalletButton.Link, third as WalletButtonsViewClickHandler)
            18 -> DefaultPaymentMethodVerticalLayoutInteractor.Companion.a(
                first as BaseSheetViewModel,
                second as PaymentMethodMetadata,
                third as CustomerStateHolder,
            )
            19 -> ManageScreenUIKt.c(first as a3_2<*>, second as ManageScreenInteractor, third as DisplayableSavedPaymentMethod)
            20 -> StateFlowsKt.e(first as Function2<Any?, Any?, Any?>, second as StateFlow<Any?>, third as StateFlow<Any?>)
            21 -> {
                val result = first as Ref.ObjectRef<Any?>
                val services = second as DeviceBinding
                val identity = third as DrmArtifactIdentity
                result.element = services.resolver.resolve(identity.resourceId, identity.artifactKind, identity.artifactId, null)
                Unit
            }
            22 -> {
                val ref = first as UserResourceRef?
                val services = second as DeviceBinding
                val user = third as String
                var allowed = false
                if (ref != null) {
                    // Without a ref, only an empty or "Anonymous" user is allowed, and only when
                    // it equals the current token's user name. A missing token counts as "", so
                    // with no token an empty user is allowed.
                    allowed = services.resolver.isAccessible(ref, AccessPredicate(0))
                } else if (user.length == 0 || user == "Anonymous") {
                    val token = JSdkInitializer.component().graph.accountStore.currentToken()
                    if ((token?.userName ?: "") == user) {
                        allowed = true
                    }
                }
                allowed
            }
            23 -> {
                val result = first as Ref.ObjectRef<Any?>
                val services = second as DeviceBinding
                val bundle = third as Quadruple
                val licenseStore = services.licenseStore
                val ref = bundle.second as UserResourceRef
                val record = licenseStore.find(ref.user, ref.resourceId, ref.kind)
                // Seconds are converted to milliseconds, so 90 becomes 90000. The result is null
                // when no license record exists.
                result.element = record?.let { it.expiresAtEpochSecond * 1000L }
                Unit
            }
            24 -> {
                val result = first as Ref.ObjectRef<Any?>
                val services = second as DeviceBinding
                val ref = third as UserResourceRef
                result.element = services.licenseStore.find(ref.user, ref.resourceId, ref.kind)
                Unit
            }
            26 -> {
                val download = first as DownloadTask
                val status = second as DownloadStatus2
                val handled = third as Ref.BooleanRef
                // An inactive task dispatches nothing and leaves handled false.
                if (!download.isActive()) return Unit
                val item = download.item
                val listener = download.listener
                when (status) {
                    DownloadStatus2.COMPLETE -> {
                        val events = downloadEvents
                        val info = download.info
                        val totalSize = info.totalSize
                        EventLog.record(
                            events.logger,
                            "download.task.completed",
                            attributes = DownloadEvents.attributesOf(info),
                            extras = DownloadEventExtras(totalSize, 0),
                        )
                        listener.onComplete(item)
                    }
                    DownloadStatus2.PAUSE -> download.onPaused()
                    DownloadStatus2.ERROR -> {
                        download.updateState(DownloadState.ERROR)
                        val errorMessage = (JSdkInitializer.component().graph.platform.context as Context)
                            .getString(R.string.download_error)
                        listener.onError(item, errorMessage)
                    }
                    DownloadStatus2.STALE -> listener.onStale(item)
                    DownloadStatus2.WAITING -> download.onWaiting()
                }
                // Set for every status once the task is active.
                handled.element = true
                Unit
            }
            27 -> {
                val download = first as DownloadTask
                val spec = second as TransferSpecV2
                val started = third as Ref.BooleanRef
                if (!download.isActive()) return Unit
                // The state is switched to DOWNLOADING before listeners are told and the start is
                // logged. started is set last.
                download.updateState(DownloadState.DOWNLOADING)
                download.listener.onBeginning(download.item)
                val events = downloadEvents
                val info = download.info
                val offset = spec.range.offset
                EventLog.record(
                    events.logger,
                    "download.task.started",
                    attributes = DownloadEvents.attributesOf(info),
                    extras = DownloadEventExtras(offset, 1),
                )
                started.element = true
                Unit
            }
            28 -> {
                val scope = first as UserScope
                val ref = second as UserResourceRef?
                val services = third as DeviceBinding
                // Being signed in is always required, and a null ref skips the access check.
                scope.isSignedIn() && (ref == null || services.resolver.isAccessible(ref, AccessPredicate(6)))
            }
            else -> {
                val pager = first as PagedReaderView
                val target = second as PageTarget
                val page = third as ReaderPage
                val isDragging = pager.isDragging
                val layout = pager.layout
                // The swap runs only while the pager is idle: not dragging, this target still
                // pending, no running animator, and nothing queued or pending. Otherwise the
                // request is dropped.
                if (!isDragging && pager.pendingTarget == target && pager.activeAnimator == null &&
                    pager.queue.items.size <= 0 && pager.pendingCount <= 0
                ) {
                    val displayedPage = pager.getDisplayedPage()
                    if (pager.animateSpreads && displayedPage != null) {
                        val targetSpread = layout.spreadIndices[target.index]
                        val displayedIndex = pager.getDisplayedIndex()
                        // Only neighbouring spreads are switched with a slide animation.
                        if (Math.abs(targetSpread - layout.spreadIndices[displayedIndex]) == 1) {
                            pager.isSwitching = true
                            val targetIndex = target.index
                            // Moving to a higher index gives 1, and right-to-left layouts flip the
                            // sign. Displayed pages slide to -direction * width, so with width
                            // 1080 and direction 1 they end at -1080.
                            val direction = (if (targetIndex > pager.getDisplayedIndex()) 1 else -1) *
                                (if (pager.layoutDirection.isRightToLeft()) -1 else 1)
                            val offset = pager.dragOffset
                            // The drag offset is cleared but carried into both start positions, so
                            // the slide continues from where the drag left the pages.
                            pager.dragOffset = 0f
                            pager.positionPages(offset, pager.getDisplayedIndex())
                            for (displayed in pager.getDisplayedPages()) {
                                displayed.view.animate().translationX((-direction).toFloat() * pager.getWidth()).setDuration(180L).start()
                            }
                            // The target spread starts one width away on the incoming side and
                            // slides to 0 over the same 180 ms as the outgoing pages.
                            pager.positionPages(direction.toFloat() * pager.getWidth() + offset, targetIndex)
                            val neighbours = layout.pagesInSpread(targetIndex)
                                .filter { it != page.index }
                                .mapNotNull { pager.pagesByIndex[it] }
                            for (neighbour in neighbours) {
                                neighbour.view.animate().translationX(0f).setDuration(180L).start()
                            }
                            page.view.animate().translationX(0f).setDuration(180L)
                                .withEndAction(PageSwapEndAction(pager, target, page, 3)).start()
                        } else {
                            pager.showPage(target, page)
                        }
                    } else {
                        pager.showPage(target, page)
                    }
                }
                Unit
            }
        }
    }
}
