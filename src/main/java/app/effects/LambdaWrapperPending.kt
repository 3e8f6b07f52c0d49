package app.effects

import a2.PositionResult
import app.ui.nodes.CheckboxNode
import app.util9.ImageServerChecker
import yx.HttpClient
import zx.TimeUtils
import java.util.Locale
import java.util.concurrent.TimeUnit
import a2.TimeValue
import app.analytics.PendingLinkHolder
import android.os.Bundle
import androidx.appcompat.widget.n3_2
import androidx.lifecycle.q1_2
import androidx.lifecycle.u_2
import app.compose.PlaceholderSpan
import app.compose.SliderRange
import androidx.compose.foundation.gestures.Orientation
import app.dialog.AuthorPickerDialog
import app.epub.ConflictType
import app.model.serial.Axis
import app.parcel.TextBuilder
import app.progress.ProgressState
import app.progress.WebViewState
import app.ui.animation.AnimationSpec
import app.ui4.BaseBottomSheetDialog
import app.text.TextLayout
import com.stripe.android.paymentsheet.paymentdatacollection.FormArguments
import com.pelnetec.talnenia.ui.compose.widgets.SearchPillView
import com.pelnetec.talnenia.ui.user.redeem.RedeemBookActivity
import d9.ErrorReporter2
import app.dispatch3.DispatchEvent
import kotlin.jvm.internal.Reflection as c0_2
import components.DbTransactions
import ls.AppTimeZones
import app.sync3.DrawParams
import app.sync3.ShelfSyncClient
import n6.NavBackStackEntry
import nx.DescriptorHolder
import app.constants.UploadStatus
import app.constants.ValidityStatus
import p3.DragHandler
import account.store.NotificationScope
import account.store.ShelfTransaction
import account.store.UserDbHelper
import px.PluginExceptions
import q00.LocaleHolder
import q00.TemplateSource
import q6.StateViewModel
import r1.ArgsHolder
import r1.LateInitProperty
import app.shelf.entity.ResourceDownloadInfo
import s3.IntRect
import s3.PackedOffset
import app.text2.TextUtils2
import kotlin.Pair as Pair2
import app.userdata.TableListSupplier
import yx.Protocol
import yx.StatusHolder

/** Members of LambdaWrapper that nothing in the app calls (no constructor call with these kinds); moved out unchanged: they need library internals (Sentry, Navigation, Lifecycle, AppCompat, kotlinx.serialization, Stripe) or classes and members that exist nowhere. */
private class LambdaWrapperPending {
    private val kind: Int
    private val target: Any?

    public constructor(client: ShelfSyncClient, meta: io.sentry.internal.debugmeta.c_2) {
        this.kind = 3
        this.target = meta
    }
    fun invoke(): Any? {
        when (kind) {
            // Kinds 0 and 4 and the old else branch, moved from LambdaWrapper: kind 0 is built only by
            // app/effects/ActionQueue.kt and kind 4 only by app/ui/nodes/CheckboxNode.java (Compose internals
            // copies that nothing in the app builds); no constructor call builds any other kind.
            0 ->  {
                return target as PositionResult
            }

            4 ->  {
                val node = target as CheckboxNode
                node.onCheckedChange.invoke(!node.checked)
                return Unit
            }

            18 ->  {
                return !(target as AuthorPickerDialog).dismissed
            }

            11 ->  {
                val activity = target as RedeemBookActivity
                val flags = RedeemBookActivity.DEFAULT_FLAGS
                activity.finish()
                return Unit
            }

            15 ->  {
                return SliderRange((target as Orientation), 0.0f)
            }

            8 ->  {
                return ((target as WebViewState).progressLazy.value) as ProgressState
            }

            5 ->  {
                val entry = target as NavBackStackEntry
                // Checks run in order, not added and then destroyed, and either one throws before
                // any ViewModel store is touched.
                val entryState = entry.h
                if (!entryState.added) {
                    val msg = "You cannot access the NavBackStackEntry's SavedStateHandle until it is added to the NavController's back stack (i.e., the Lifecycle of the NavBackStackEntry reaches the CREATED state)."
                    throw IllegalStateException(msg)
                }
                if (entryState.lifecycleRegistry.currentState == u_2.DESTROYED) {
                    val msg = "You cannot access the NavBackStackEntry's SavedStateHandle after the NavBackStackEntry is destroyed."
                    throw IllegalStateException(msg)
                }
                val store = entryState.viewModelStoreLazy.value as q1_2
                val provider = ConflictType.create(entryState.owner, store, 4)
                val stateViewModel: StateViewModel = provider.get(c0_2.getOrCreateKotlinClass(StateViewModel::class.java)) as StateViewModel

                return stateViewModel.handle
            }

            12 ->  {
                val config = (target as n3_2).m()
                val vertical = config.isVertical
                // The vertical axis is used only for vertical text that is not right-to-left;
                // everything else is horizontal.
                return TextLayout(config.text, vertical, if (vertical && !config.isRtl) Axis.VERTICAL else Axis.HORIZONTAL)
            }

            7 ->  {
                val holder = target as DescriptorHolder
                return PluginExceptions.describe(holder, holder.elementDescriptors)
            }

            22 ->  {
                return FormArguments.a(target as FormArguments)
            }

            10 ->  {
                return (target as AnimationSpec)
            }

            21 ->  {
                val source = target as TemplateSource
                val names = ArrayList<String>()
                // Collects names inside braces, allowing a leading '?' and splitting comma lists;
                // "{a,b}/{?c}/{a}" gives {a, b, c}, with duplicates dropped by toSet.
                for (match in Regex("\\{\\??([^}]+)\\}").findAll(source.template).asIterable()) {
                    names.addAll(match.groupValues[1].split(","))
                }
                return names.toSet()
            }

            9 ->  {
                val view = target as SearchPillView
                val defaultValue = SearchPillView.defaultValue
                view.performClick()
                return Unit
            }

            3 ->  {
                val updater = (target as io.sentry.internal.debugmeta.c_2).c as UserDbHelper
                val archives = updater.listArchivesByStatus(ValidityStatus.Invalid)
                if (!archives.isEmpty()) {
                    // The max sync id is read once, before the loop, and each successful archive's
                    // downloadedBytes is compared against it.
                    val maxSyncId = updater.getArchiveMaxSyncId()
                    val invalidArchives = archives.iterator()
                    while (invalidArchives.hasNext()) {
                        val resource = invalidArchives.next() as ResourceDownloadInfo
                        if (!updater.listArchiveBooks(0L, 10L, resource.resourceId).isEmpty()) {
                            updater.markArchiveDeleted(resource.resourceId)
                        }
                        // Both checks run for every invalid archive, so an archive can be marked
                        // deleted and also get a kind 2 transaction.
                        if (resource.downloadStatus == UploadStatus.SUCCESS.value && resource.downloadedBytes < maxSyncId) {
                            val id = resource.resourceId
                            DbTransactions.runInTransaction(updater.dao, ShelfTransaction(updater, id, 2))
                        }
                    }
                }
                return Unit
            }

            13 ->  {
                return target as DispatchEvent
            }

            19 ->  {
                val dialog = target as BaseBottomSheetDialog
                return BaseBottomSheetDialog.callSuperDismiss(dialog)
            }

            17 ->  {
                // Null means there is no usable offset, because the NaN marker and infinite values
                // are both rejected.
                val dragHandler = target as DragHandler
                val offsetState = dragHandler.offsetState
                // 9205357640488583168L is the packed value whose two halves are both NaN
                return if ((offsetState.value as TimeValue).packedValue != 9205357640488583168L && !TimeValue.isInfinite((offsetState.value as TimeValue).packedValue)) {
                    dragHandler.host.toOffset((offsetState.value as TimeValue).packedValue)
                } else {
                    null
                }
            }

            20 ->  {
                val value = (target as LocaleHolder).localeLazy.value
                val country = (value as Locale).country
                // An empty country code gives false.
                return country.length > 0
            }

            25 ->  {
                val holder = target as StatusHolder

                return TextBuilder.withLabel(holder.code, " status=")
            }

            1 ->  {
                return (target as DrawParams).value
            }

            16 ->  {
                val packed = (target as IntRect).packedValue()
                return PackedOffset(packed)
            }

            27 ->  {
                val holder = target as LateInitProperty
                val property = holder.property
                val value = holder.value
                // Reading before a value is set throws instead of returning null.
                if (value == null) {
                    val msg = "Value should be initialized"
                    throw IllegalArgumentException(msg)
                }
                return property.getValue(holder, value)
            }

            28 ->  {
                val holder = target as ArgsHolder
                val args = holder.args
                if (args != null) {
                    val bundle: Bundle = ErrorReporter2.bundleOf(*emptyArray<Pair2>())
                    args.fill(bundle)
                    // An empty bundle is returned as null, the same as when args is absent.
                    if (!bundle.isEmpty) {
                        return bundle
                    }
                }
                return null
            }

            26 ->  {
                val protocol = target as Protocol?
                val name = protocol?.name ?: "none"

                return TextUtils2.concat(" protocol='", name, "'")
            }

            14 ->  {
                val span = target as PlaceholderSpan

                return span.resolve()
            }

            2 ->  {
                val database = (target as NotificationScope).database
                val timeZone = AppTimeZones.zone
                // Messages not updated within the last 180 days are removed
                val cutoff = System.currentTimeMillis() - 15552000000L

                val dao = database.dao
                // The comparison is strict, so a row whose lastUpdateTime equals the cutoff is
                // kept; 180 × 86,400,000 ms gives 15,552,000,000.
                dao.driver.execute(225700369, "DELETE FROM NotificationMessage\nWHERE lastUpdateTime < ?", PendingLinkHolder(cutoff, 20))
                // Query listeners are notified only after the delete has run.
                dao.notifyQueries(225700369, TableListSupplier(dao, 19))

                return Unit
            }


            else ->  {
                // Every kind not listed above lands here, so target must be an ImageServerChecker.
                val builder = (target as ImageServerChecker).client.newBuilder()
                val unit = TimeUnit.MILLISECONDS
                // Sets a 5000 ms (5 s) timeout on a builder taken from the checker's client.
                builder.timeoutMillis = TimeUtils.toMillis(5000L, unit)
                return HttpClient(builder)
            }
        }
    }
}
