/*
 * Bundles several unrelated one-argument callbacks into a single Function1, covering text input
 * startup, navigation, SQL binding, tag selection, animation frames, order confirmation and set
 * insertion. The caller picks the branch with _id at construction time. invoke then casts first
 * through fourth and p1 to the types that branch expects, so values passed in another order or
 * with a mismatched _id fail with a ClassCastException. Ids 0 to 5 have their own branches, and
 * every other id falls through to the set insertion branch.
 */
package app.compose

import app.util9.PurchaseAnalyticsContext
import android.os.Bundle
import animation.AnimationUtils
import animation.RepeatingTransition
import animation.TransitionEntry
import animation.ValueController
import animation.ValueHolder
import animation.ValueScope
import kotlin.collections.emptyList
import com.pelnetec.talnenia.ui.reader.readium.ReaderLambda2
import com.pelnetec.talnenia.ui.store.OrderConfirmActivity
import coroutines.TaskScope
import app.store.BookDetailBinder
import app.trial.BookReadTrialFeature
import app.dispatch.TaggedHolder
import input.InputConnector
import input.InputOptions
import input.InputSession
import input.SelectionState
import intents.MainActivityIntents
import io.github.zentelin.krdb.internal.interop.LongPointerWrapper
import io.github.zentelin.krdb.internal.interop.p0_2
import io.github.zentelin.krdb.internal.interop.realmcJNI
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.b0_2
import kotlin.jvm.internal.w_2
import kotlin.jvm.internal.y_2
import model.ManagedObject
import navigation.NavBackStackEntry
import navigation.NavDestination
import navigator.NavigationDelegate
import order.OrderOptions
import policy.ImportPolicy
import entity.store.serializers.LinkedPurchaseConfirmationContext
import entity.store.serializers.ProductDetail2
import realm.LiveReference
import realm.RealmAnyImpl
import realm.RealmCopier
import realmany.RealmAnyValue
import runtime.ComposeContext
import runtime.LayoutScope
import androidx.compose.runtime.State as ResultCallback
import schema.ModelMediator
import db.SqlStatement
import app.render.PaintRealmSet
import app.vault.UserScope

// _id selects which of the captured lambda bodies runs on invoke.
class CaseDispatcher(
    val first: Any?, val second: Any?, val third: Any?, val fourth: Any?, val _id: Int
): Function1<Any?, Any?> {

    /**
     * Builds the order confirmation callback with _id 5, storing the feature, product, analytics
     * context and user scope in the order that branch 5 casts them.
     */
    constructor(
        feature: BookReadTrialFeature,
        product: ProductDetail2,
        options: OrderOptions,
        analytics: PurchaseAnalyticsContext,
        userScope: UserScope
    ) : this(feature, product, analytics, userScope, 5)

    /**
     * Returns what the selected branch produces: an ActionKind for id 0, Unit for ids 1 to 5, and
     * the inserted flag from out_inserted for any other id.
     */
    override fun invoke(p1: Any?): Any? {
        return when (_id) {
            0 -> {
                val container = first as PlaceholderSpan
                val listener = second as InputConnector
                val findState = third as SelectionState
                val scrollState = fourth as InputOptions
                val scope = p1 as LayoutScope
                // Input starts only while the container reports focus; otherwise nothing is
                // registered and only the ActionKind is returned.
                if (container.isFocused()) {
                    val multiHolder = container.multiHolder
                    val noteHistory = container.noteHistory
                    val removeHistory = container.removeHistory
                    // The holder is created empty and handed to the ReaderLambda2 action before
                    // any session exists, then filled by the later assignment, so the action can
                    // reach a session that is only built after startInput.
                    val callbacksRef = b0_2(0)
                    val action = ReaderLambda2(multiHolder, noteHistory, callbacksRef, 27)
                    val platform = listener.platform
                    platform.startInput(findState, scrollState, action, removeHistory)
                    // The session is built after startInput returns and is then published to three
                    // places: the listener's currentSession, the holder seen by the action, and
                    // the container.
                    val disposable = InputSession(listener, platform)
                    listener.currentSession.set(disposable)
                    callbacksRef.a = disposable
                    container.inputSession = disposable
                }
                ActionKind()
            }

            1 -> {
                val expectedChange = first as w_2
                val delegate = second as NavigationDelegate
                val destination = third as NavDestination
                val args = fourth as Bundle?
                val entry = p1 as NavBackStackEntry
                // The flag on the captured holder is set before navigate is called, so it is
                // already true while navigate runs, even if that call throws.
                expectedChange.a = true
                // No extras are passed; the list given to navigate is always empty here.
                delegate.navigate(destination, args, entry, emptyList())
                Unit
            }

            2 -> {
                val bookId = first as Long?
                val sql = second as String?
                val folderId = third as String?
                val highlightIds = fourth as String?
                val s = p1 as SqlStatement
                // Parameters are bound by position 1 to 4 in the order bookId, sql, folderId,
                // highlightIds, so the statement's placeholders must follow that order.
                s.bindLong(1, bookId)
                s.bindString(2, sql)
                s.bindString(3, folderId)
                s.bindString(4, highlightIds)
                Unit
            }

            3 -> {
                val tagSelectHandler = first as ValueController
                val selectedTag = second as ValueHolder
                val onSelect = third as Function1<ValueController, Any?>?
                val tagRemoved = fourth as w_2
                val state = p1 as ValueScope
                // Syncing happens before valueState is read, and resolve then derives the new
                // value from the controller and the currently visible value.
                AnimationUtils.syncWith(state, tagSelectHandler.target)
                val visibleTags = state.valueState
                val updatedTags = ValueController.resolve(tagSelectHandler, visibleTags.value)
                // Only a changed value is written to both the target and selectedTag, followed by
                // onSelect, commit and setting a on tagRemoved. An unchanged value still triggers
                // onSelect, but there is no commit and tagRemoved is left alone.
                if (updatedTags != visibleTags.value) {
                    tagSelectHandler.target.current.value = updatedTags
                    selectedTag.current.value = updatedTags
                    onSelect?.invoke(tagSelectHandler)
                    state.commit()
                    tagRemoved.a = true
                } else {
                    onSelect?.invoke(tagSelectHandler)
                }
                Unit
            }

            4 -> {
                val animation = first as ComposeContext
                val frameClock = second as RepeatingTransition
                val elapsedTime = third as y_2
                val scope = fourth as TaskScope
                val timeNanos = p1 as Long
                // The value read from the compose context is cast to a nullable State, and that
                // state's value must be a Number or the cast throws.
                val elapsedTimeFactor = animation.value as ResultCallback<*>?
                // An override state, when present, replaces the frame time
                val scaledTimeNanos = if (elapsedTimeFactor != null) {
                    (elapsedTimeFactor.value as Number).toLong()
                } else {
                    timeNanos
                }

                // The clock restarts when it has never started, which Long.MIN_VALUE marks, or
                // when the duration scale from the coroutine context differs from the stored one.
                // On restart every entry is flagged to take a fresh start offset and the new scale
                // is stored.
                if (frameClock.startTimeNanos == Long.MIN_VALUE || elapsedTime.a != AnimationUtils.durationScale(scope.coroutineContext)) {
                    frameClock.startTimeNanos = timeNanos
                    val animations = frameClock.animations
                    val size = animations.size
                    for (i in 0 until size) {
                        val animation = animations.content[i] as TransitionEntry
                        animation.isStartPending = true
                    }
                    elapsedTime.a = AnimationUtils.durationScale(scope.coroutineContext)
                }

                val factor = elapsedTime.a
                // A zero scale snaps every entry to its end value and keeps it flagged as start
                // pending; isRunning is not updated on this path.
                if (factor == 0.0f) {
                    val animations = frameClock.animations
                    val size = animations.size
                    for (i in 0 until size) {
                        val animation = animations.content[i] as TransitionEntry
                        val endValue = animation.animation.endValue
                        animation.valueState.value = endValue
                        animation.isStartPending = true
                    }
                } else {
                    // convert frame time scale to play time scale
                    val playTime = ((scaledTimeNanos - frameClock.startTimeNanos) / factor).toLong()

                    val animations = frameClock.animations
                    val size = animations.size
                    var allFinishedLocal = true
                    for (i in 0 until size) {
                        val animation = animations.content[i] as TransitionEntry
                        if (!animation.isFinished) {
                            // Each unfinished entry clears its parent's refreshNeeded flag on
                            // every frame it advances.
                            animation.parent.refreshNeeded.value = false

                            // On the first frame after a restart the entry's offset becomes the
                            // current playTime, so its own play time starts at 0 and entries
                            // started on different frames keep separate timelines.
                            if (animation.isStartPending) {
                                animation.isStartPending = false
                                animation.startOffset = playTime
                            }

                            // Example: playTime 2_000_000 with startOffset 500_000 samples the
                            // animation at 1_500_000 and records whether it has finished at that
                            // point.
                            val finalPlayTime = playTime - animation.startOffset
                            val animationNanos = animation.animation.valueAt(finalPlayTime)

                            animation.valueState.value = animationNanos
                            animation.isFinished = animation.animation.isFinishedAt(finalPlayTime)
                        }
                        if (!animation.isFinished) allFinishedLocal = false
                    }
                    // isRunning is true while any entry is still unfinished after this frame's
                    // update; an empty list gives false.
                    frameClock.isRunning.value = !allFinishedLocal
                }
                Unit
            }

            5 -> {
                val feature = first as BookReadTrialFeature
                val bookKey = second as ProductDetail2
                val mediaId = third as PurchaseAnalyticsContext
                val playbackUpdate = fourth as UserScope
                val isTrial = p1 as LinkedPurchaseConfirmationContext
                val tradeMode = OrderConfirmActivity.checkoutProcess
                val context = feature.context
                // Opens order confirmation with the feature's context, the product, -1L in the
                // third position, the analytics context, the linked confirmation context from p1
                // and the user scope.
                BookDetailBinder.startOrderConfirm(
                    context,
                    bookKey,
                    -1L,
                    mediaId,
                    isTrial,
                    playbackUpdate
                )
                Unit
            }

            else -> {
                val list = first as PaintRealmSet
                val collection = second as ImportPolicy
                val items = third as Map<*, *>
                val idSelector = fourth as TaggedHolder
                val generic = p1 as RealmAnyValue
                val clazz = ManagedObject::class
                // The argument must be a RealmAnyImpl holding a ManagedObject; kClazz is
                // reassigned below when the object has to be copied in.
                var kClazz = (generic as RealmAnyImpl).asObject(clazz)
                val insertedRealmObject = list.target as ModelMediator
                val currentRealm = list.extra as LiveReference

                // Managed objects must belong to this realm version; unmanaged ones are copied in first
                MainActivityIntents.referenceOf(kClazz)?.let { foundRealm ->
                    require(foundRealm.owner == currentRealm) {"Cannot import an outdated object. Use findLatest(object) to find an\n" + "up-to-date version of the object in the given context before importing\n" + "it."}
                } ?: run {
                    // A null reference means the object is unmanaged, so it is copied into the
                    // set's realm using the import policy and the items map, and the copy replaces
                    // kClazz. A managed object with a different owner fails the require with an
                    // IllegalArgumentException instead.
                    kClazz = RealmCopier.copyToRealm(
                        insertedRealmObject, currentRealm.owner(), kClazz, collection, items
                    )
                }
                // The reference is read again after the possible copy, so the link is built from
                // the object that is actually inserted.
                val objRef = MainActivityIntents.referenceOf(kClazz)
                val realmReference = list.payload as LongPointerWrapper
                val realmValue = idSelector.toRealmLink(objRef)
                // The native call writes its results into these one-element arrays, and only
                // out_inserted[0] is returned from invoke.
                val out_index = LongArray(1)
                val out_inserted = BooleanArray(1)
                val pointer = realmReference.ptr
                p0_2.a
                realmcJNI.realm_set_insert(pointer, realmValue.a, realmValue, out_index, out_inserted)
                out_inserted[0]
            }
        }
    }
}
