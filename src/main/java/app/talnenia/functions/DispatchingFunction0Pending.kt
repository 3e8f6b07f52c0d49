/**
 * Tags of app.talnenia.functions.DispatchingFunction0 that nothing in the app builds (no constructor call
 * with these tags, and no call of the two constructors below), moved out unchanged so the rest of the
 * class compiles. They need classes that exist nowhere (ChainHolder, ObjectHolder2, SessionRegistry,
 * DigitParser, the CSS model CssConfig/UserCssProperties ...) or copy library internals (Compose text
 * selection, Navigation back stack, Readium CSS settings, Stripe Link menu). Tag 23 is built only by
 * app/html/DocumentLoadedAction.java, a copy of the Readium navigator's web view internals outside the start.
 */
package app.talnenia.functions

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.view.View
import androidx.appcompat.widget.n3_2
import androidx.lifecycle.h1_2
import app.analytics.ArtifactRequest
import app.analytics.Snapshot
import app.analytics.TtsDiagnosticBook
import app.collections.CollectionLookups
import app.collections.EmptyEntries
import app.collections.EmptyItems
import app.compose.MutableStateHolder
import app.compose.Predicate2Holder
import app.image.SdkConfig
import app.coroutines.CoroutineLauncher
import app.css.BaseCssProperties
import app.css.CssColor
import app.css.CssConfig
import app.css.CssFontSize
import app.css.CssFonts
import app.css.CssHyphens
import app.css.CssLayout
import app.css.CssLength
import app.css.CssLengthUnit
import app.css.CssLigatures
import app.css.CssRatio
import app.css.CssTextAlign
import app.css.CssView
import app.css.StylesheetSet
import app.css.UserCssProperties
import app.data.AppDatabaseHolder
import app.database.AppDatabase
import app.database.AppDatabaseSchema
import app.datetime.DigitParser
import app.dbtools.TransactionRunner
import app.descriptorkinds.SerialKinds
import app.descriptorkinds.SerialShape
import app.descriptors.DescriptorFactory
import app.entity.ArtifactRequestSource
import app.entity.AuthErrorReason
import app.entity.AuthPrompt
import app.entity.CredentialProvider
import app.entity.SessionAuthResult
import app.entity.SessionTrigger
import app.events.AccountChange
import app.vault.SessionOwner
import app.fonts.FontWeightLevel
import app.login.GoogleEntryConditions
import app.insets.ContentInsets
import app.api.ApiHolder as JsonProvider
import app.links.ArtifactRecordHolder
import app.locale.LanguageChecks
import app.logging.EventLogger
import app.account.LoginEntryViewModel
import app.maps.MapBuilders
import app.mathutil.MathHelpers
import app.measure.MeasuredText
import app.metrics.ColumnLayout
import app.metrics.LayoutMetrics
import app.models.Codec3
import app.navhost.ChatMessageStore
import app.navigation.ChainHolder
import app.navigation.ObjectHolder2
import app.network2.ResourceDetail
import app.core2.ObjectHolder
import app.pagination.PaginationCalculator
import app.alipay.OrderPaymentManager
import app.platform.LinkOpener
import app.platform.RegistryB
import tts.TtsPlaybackController
import app.preferences.ColorFilterMode
import app.preferences.PageProgression
import app.preferences.TextAlignment
import app.purchase.SdkPath
import app.userdata.CursorRowMapper
import app.queries.ResourceQuery
import app.userdata.TableListSupplier
import app.queries.TransactionBinder
import app.ranges.RangeFunction
import app.ranges.RangeSpec
import app.readerconfig.ReaderAssets
import app.readerview.ReaderWebView
import app.records.BookItem
import app.richtext.FlowA
import app.richtext.FlowB
import app.richtext.FlowHolder
import app.richtext.StyledText
import app.richtext.TextLink
import app.dispatch3.TextSelection
import app.runnables.ScrollRunnable
import app.runtime.DefaultHolder
import app.runtime.ObservableValue
import app.runtime.WritableValue
import app.scheduling.IoDispatcher
import app.html.ScrollReadyCallback
import app.selection.Pair2
import app.selection.ProviderStateValue
import app.selection.SelectionLayout
import app.serialization.Codec
import app.serial.SerializerFactory
import app.serial.ValueDeserializer
import app.serialcollections.ArraySerializer
import app.settings.ReaderSettings
import app.shared.LengthLineHeight
import app.shared.NumberLineHeight
import app.shared.RelativeUrl
import tts2.TtsActiveSessionSnapshot
import app.sqlite.AppSqliteDriver
import app.contact.Session
import app.sso.SessionRegistry
import app.contact.SessionState
import app.contact.SsoLoginManager
import app.support.SerializerExtensions
import app.sync.ReaderCallbackState
import app.sync.ShelfRepository
import app.sync3.ShelfSyncClient
import app.tasks.ComposeUtilsAction
import app.text.MappingFunction
import app.text.ProviderState
import app.textinput.SelectionState
import app.compose.DualRef
import app.textstyle.StateHolder
import app.tts4.ErrorReporter2
import app.tts.GlobalTtsOverlay
import app.units.DpValue
import app.units.PackedSize
import account.store.ResourceSyncTask
import account.store.UserDbHelper
import app.userdb.UserDbHelperHolder
import app.util.AppUtils
import app.utils.isValidUrl
import app.values.LineHeightValue
import app.order.entity.CoverInfo
import app.order.entity.WalletBalanceEntity
import com.google.android.gms.internal.measurement.b4_2
import com.stripe.android.link.ui.menu.LinkMenuItem
import com.stripe.android.link.ui.menu.LinkMenuKt
import com.pelnetec.talnenia.base.APP
import com.pelnetec.talnenia.base.RuntimeRestrictedActivity
import com.pelnetec.talnenia.ui.reader.readium.PublicationProfileStore
import kotlin.jvm.internal.Ref

private class DispatchingFunction0Pending(
  @JvmField val tag: Int,
  @JvmField val target: Any?,
  @JvmField val argument: Any?
) {

  /**
   * flag is not stored. Tag 19 truncates the back stack at entry.
   */
  constructor(holder: ChainHolder, entry: ObjectHolder2, flag: Boolean) : this(19, holder, entry)

  /**
   * prompt is not stored. Tag 22 registers the session.
   */
  constructor(manager: SsoLoginManager, session: Session, prompt: AuthPrompt) : this(22, manager, session)

  fun invoke(): Any? {
    var index = 0
    when (tag) {
      0 -> return (target as ErrorSource).parse(argument as CharSequence)
      1 -> {
        val a = target as Ref.IntRef
        val parser = argument as DigitParser
        return "Only found " + a.element + " digits in a row, but need to parse " + parser.describe()
      }
      2 -> {
        val self = target as RangeFunction
        val kind = argument as RangeSpec
        val entries = EmptyEntries.instance
        return Predicate2Holder(self, entries, kind)
      }
      3 -> {
        val self = target as LoginEntryViewModel
        val flow = argument as GoogleEntryConditions
        val credentials = self.uiState().savedCredentials.size
        val accounts = self.uiState().linkedAccounts.size
        val hasGoogle = self.uiState().providers.contains(CredentialProvider.Google)
        return Snapshot(credentials, accounts, hasGoogle, flow)
      }
      4 -> {
        val self = target as LoginEntryViewModel
        val z = argument as SessionAuthResult?
        val invoke: AuthErrorReason?
        val errors = z?.errors
        // Only the first error decides the route. A null result, no errors, or an unmapped reason
        // all give UNKNOWN.
        val first = if (errors != null) CollectionLookups.firstOrNull(errors) else null
        invoke = first?.reason
        val route: ArtifactRequest
        when (invoke) {
          AuthErrorReason.CREDENTIAL_UNAVAILABLE -> route = ArtifactRequest.CREDENTIAL_UNAVAILABLE
          AuthErrorReason.CALLER_REJECTED -> route = ArtifactRequest.CALLER_REJECTED
          AuthErrorReason.SOURCE_NOT_INSTALLED -> route = ArtifactRequest.SOURCE_NOT_INSTALLED
          AuthErrorReason.RUNTIME_RESTRICTED -> route = ArtifactRequest.RUNTIME_RESTRICTED
          AuthErrorReason.TIMEOUT -> route = ArtifactRequest.TIMEOUT
          AuthErrorReason.STORAGE -> route = ArtifactRequest.STORAGE
          AuthErrorReason.NETWORK -> route = ArtifactRequest.NETWORK
          else -> route = ArtifactRequest.UNKNOWN
        }
        return route
      }
      5 -> {
        val self = target as DefaultHolder
        val key = argument as ProviderStateValue
        val layout = self.value as SelectionLayout
        val measured = (key.textState.layoutResult as MutableStateHolder).value as MeasuredText
        val input = ProviderState(measured, layout)
        return Pair2(key, layout, input)
      }
      6 -> {
        val self = target as GlobalTtsOverlay
        val value = argument as TtsActiveSessionSnapshot
        val scope = h1_2.f(self.owner)
        val dispatcher = IoDispatcher.instance
        val handler = ErrorReporter2.handler
        // This runs on the IO dispatcher with the shared error handler attached.
        CoroutineLauncher.launch(scope, dispatcher + handler, null, ComposeUtilsAction(value, self, null, 15), 2)
        return Unit
      }
      7 -> {
        val self = target as TtsPlaybackController
        val overlay = argument as GlobalTtsOverlay
        val bookId = self.bookId
        var current = overlay.sessionStore().current()
        val title: String?
        if (current != null) {
          // The stored session title is used only when it belongs to the same book. Otherwise the
          // title is empty.
          if (current.bookId != bookId) {
            current = null
          }
          title = current?.title
        } else {
          title = null
        }
        return TtsDiagnosticBook(bookId, title ?: "")
      }
      9 -> {
        val self = target as ArtifactRecordHolder
        val activity: Context = argument as RuntimeRestrictedActivity
        val primaryUrl = self.primaryUrl
        if (primaryUrl != null) {
          val preferred = Intent("android.intent.action.VIEW", Uri.parse(primaryUrl))
          val fallbackUrl = self.fallbackUrl
          val fallback: Intent? = if (fallbackUrl != null) {
            Intent("android.intent.action.VIEW", Uri.parse(fallbackUrl))
          } else {
            null
          }
          // The fallback URL is tried only when the preferred intent throws, and any failure of
          // the fallback is ignored. Without a primary URL, nothing is opened.
          try {
            activity.startActivity(preferred)
          } catch (e: ActivityNotFoundException) {
            if (fallback != null) {
              try {
                activity.startActivity(fallback)
              } catch (e2: ActivityNotFoundException) {
              } catch (e2: SecurityException) {
              }
            }
          } catch (e: SecurityException) {
            if (fallback != null) {
              try {
                activity.startActivity(fallback)
              } catch (e2: ActivityNotFoundException) {
              } catch (e2: SecurityException) {
              }
            }
          }
        }

        return Unit
      }
      10 -> {
        val self = target as APP
        val owner = argument as SdkPath
        // The inner finally clears the stored preferences even if clear throws. The outer finally
        // refreshes the download queue even if commit fails. An exception thrown from a finally
        // block replaces one thrown earlier.
        try {
          val preferences = self.applicationContext.getSharedPreferences(
              "web_purchase_pending", Context.MODE_PRIVATE
          )
          val clearAction: () -> Unit = owner::clear
          try {
            clearAction.invoke()
          } finally {
            // commit writes synchronously and reports failure, and a failure is turned into an
            // exception here.
            if (!preferences.edit().clear().commit()) {
              throw IllegalStateException("web purchase target invalidation failed")
            }
          }
        } finally {
          self.downloadService?.queue?.refresh()
        }
        return Unit
      }
      11 -> {
        val text = target as String
        val descriptor = argument as Codec
        return DescriptorFactory.build(text, SerialKinds.structure, arrayOf<SerialShape>(), SerializerFactory(descriptor, 0))
      }
      12 -> {
        val self = target as ReaderCallbackState
        self.updateUser((argument as AccountChange).account)
        self.notifyChanged()
        return Unit
      }
      13 -> {
        var holder = target as UserDbHelperHolder?
        val block = argument as ReaderCallbackState
        // The holder is created on first use, and an existing one is returned unchanged.
        if (holder == null) {
          val config = block.config
          val factory = config.contextHolder
          val driver = AppSqliteDriver(AppDatabaseSchema.instance, factory.value as Context, "app_data.db")
          val queries = AppDatabase(driver).appDataQueries
          holder = UserDbHelperHolder(config, queries)
        }

        return holder
      }
      15 -> {
        val self = target as List<*>
        val callback = argument as UserDbHelper?
        for (item in self) {
          val transaction = item as CoverInfo
          // With a null callback, the list is still walked but nothing is written.
          if (callback != null) {
            val transactionId = transaction.transactionId
            val transactionType = transaction.transactionType.value
            val amount = transaction.amount
            val lastUpdateTime = transaction.lastUpdateTime
            val queries = callback.queries
            // REPLACE overwrites any row with the same key. The same identifier is passed to
            // execute and notifyQueries.
            queries.driver.execute(
                -35798698,
                "REPLACE INTO WalletTransaction(transactionId, transactionType, amount, lastUpdateTime)\nVALUES(?, ?, ?, ?)",
                TransactionBinder(transactionId, transactionType, amount, lastUpdateTime)
            )
            queries.notifyQueries(-35798698, TableListSupplier(queries, 27))
          }
        }
        return Unit
      }
      16 -> {
        val self = target as io.sentry.internal.debugmeta.c_2
        val outer = argument as List<*>?
        val helper = self.c as UserDbHelper
        // A null or empty list is a no-op.
        if (outer != null && !outer.isEmpty()) {
          // A single blank resourceId aborts the whole batch after logging, so nothing is written
          // or synced.
          if (outer.any { (it as ResourceDetail).resourceId.length == 0 }) {
            EventLogger.log(2, "书架资源补全列表resourceId有为空的", "SyncBl")
            return Unit
          }

          // Local rows are written in one transaction before syncResources runs.
          TransactionRunner.transaction(helper.queries, ResourceSyncTask(outer, helper, 2))
          ShelfSyncClient.syncResources(helper, outer)
        }

        return Unit
      }
      17 -> {
        val self = target as ShelfRepository
        val owner = argument as SessionOwner
        val settings = self.config.userSettings
        val userId = owner.userId
        val store = settings.first as PublicationProfileStore
        val key = "account_deletion_status_" + userId
        val preferences = store.preferences
        // null means no status is stored, which is kept apart from a stored 0.
        return if (preferences.contains(key)) preferences.getInt(key, 0) else null
      }
      18 -> return OrderPaymentManager.handleResult(
          target as OrderPaymentManager, argument as ObjectHolder
      )
      19 -> {
        val listener = target as ChainHolder
        val entry = argument as ObjectHolder2
        // Only entries before the first one equal to entry are kept, so that entry and everything
        // after it are dropped. If none matches, the whole stack is written back as a copy. The
        // read and the update both happen under the listener lock.
        synchronized(listener.lock) {
          val backStack = listener.backStack
          val entries = backStack.value as Iterable<*>
          val kept = ArrayList<Any?>()
          for (item in entries) {
            if ((item as ObjectHolder2) == entry) {
              break
            }
            kept.add(item)
          }
          backStack.updateState(null, kept)
        }
        return Unit
      }
      20 -> return LinkMenuKt.a(
          target as Function1<*, *>, argument as LinkMenuItem
      )
      21 -> {
        val registry = target as SessionRegistry
        val request = argument as android.support.v4.media.session.r
        val lock = registry.lock
        lock.lock()
        var host: Session?
        try {
          host = registry.sessions[request.b as String] as Session?
          if (host != null) {
            // Finished sessions and sessions waiting for the SSO source stay registered. Only
            // other sessions are detached.
            if (host.isFinished() || host.state == SessionState.WaitingSsoSource) {
              host = null
            }
            if (host != null) {
              registry.detach(host)
            } else {
              host = null
            }
          } else {
            host = null
          }
        } finally {
          lock.unlock()
        }

        // Completion and onClosed run after the lock is released, so these callbacks never execute
        // while the registry lock is held.
        if (host != null) {
          val trigger = SessionTrigger.AppBackground
          host.completion.complete(Unit)
          registry.onClosed.invoke(host, trigger)
        }

        return Unit
      }
      22 -> {
        val manager = target as SsoLoginManager
        val session = argument as Session
        val registry = manager.registry
        val lock = registry.lock
        lock.lock()
        val started: Boolean
        try {
          // The finished check, tryAcquire and register happen under one lock, so a session is
          // registered only when acquisition succeeded. Otherwise the result is false.
          if (!session.isFinished() && manager.tryAcquire(null)) {
            registry.register(session)
            started = true
          } else {
            started = false
          }
        } finally {
          lock.unlock()
        }

        return started
      }
      23 -> {
        val self: View = target as ReaderWebView
        val callback = argument as ScrollReadyCallback
        // The runnable is posted, so it runs later from the view's message queue rather than
        // inside this call.
        self.post(ScrollRunnable(24, self, callback))
        return Unit
      }
      24 -> {
        (target as ChatMessageStore).remove(argument as ObjectHolder2, false)
        return Unit
      }
      25 -> {
        val fontDeclarations = target as List<*>
        val sectionTitle = argument as n3_2
        val scaleState = sectionTitle.d as ObservableValue
        val sizeState = sectionTitle.b as ObservableValue
        val insetsState = sectionTitle.c as ObservableValue
        val baseUrl = ReaderAssets.baseUrl
        val fontDirectory: RelativeUrl?
        if (!isValidUrl("readium/navigator/web/internals/generated/readium-css/")) {
          fontDirectory = null
        } else {
          val uri = Uri.parse("readium/navigator/web/internals/generated/readium-css/")
          var parsed: RelativeUrl? = null
          try {
            require(uri.isRelative)
            parsed = RelativeUrl(uri)
          } catch (e: Exception) {
          }
          fontDirectory = parsed
        }
        // This throws if the constant asset path does not parse as a relative URL.
        val assetsPath = fontDirectory!!

        val noEntries = EmptyEntries.instance
        val baseProperties = BaseCssProperties(null, null, null, null, null, null, null, null, noEntries)
        val userProperties = UserCssProperties(
            null, null, null, null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, noEntries
        )
        val noItems = EmptyItems.instance
        val defaultStylesheets = StylesheetSet.Default
        val leftToRight = PageProgression.LTR
        val defaultLayout = CssLayout(null, defaultStylesheets, leftToRight)
        val defaultCss = CssConfig(defaultLayout, baseProperties, userProperties, fontDeclarations, noItems, baseUrl, assetsPath)
        val settings: ReaderSettings = sectionTitle.m()
        val imageFilter = settings.imageFilter
        val accentColor = settings.accentColor
        val highlightColor = settings.highlightColor
        val backgroundColor = settings.backgroundColor
        val textColor = settings.textColor
        val progression = settings.readingProgression
        val language = settings.language
        val verticalText = settings.verticalText
        val stylesheets: StylesheetSet
        // Stylesheet precedence is vertical text first, then a CJK language, then right-to-left
        // progression, and otherwise the default set.
        if (verticalText) {
          stylesheets = StylesheetSet.CjkVertical
        } else if (language != null && LanguageChecks.isCjk(language)) {
          stylesheets = StylesheetSet.CjkHorizontal
        } else {
          stylesheets = if (progression == PageProgression.RTL) StylesheetSet.Rtl else defaultStylesheets
        }
        val layout = CssLayout(language, stylesheets, progression)
        val coloredProperties = baseProperties.copy(
            textColor = CssColor(textColor),
            backgroundColor = CssColor(backgroundColor),
            highlightColor = CssColor(highlightColor),
            accentColor = CssColor(accentColor)
        )
        val scroll = settings.scroll
        val view = when (scroll) {
          // Vertical text always scrolls, even when paged mode is selected.
          false -> if (verticalText) CssView.SCROLL else CssView.PAGED
          true -> CssView.SCROLL
        }
        val darkenImages = imageFilter == ColorFilterMode.DARKEN
        val invertImages = imageFilter == ColorFilterMode.INVERT
        val customColors = settings.customColors
        // User-level colours are set only when custom colours are on. The base properties receive
        // the colours either way.
        val userTextColor = if (customColors) CssColor(textColor) else null
        val userBackgroundColor = if (customColors) CssColor(backgroundColor) else null
        val userHighlightColor = if (customColors) CssColor(highlightColor) else null
        val userAccentColor = if (customColors) CssColor(accentColor) else null
        val fontFamilyName = settings.fontFamily
        val fontFamily = if (fontFamilyName != null) CssFonts.fontFamily(defaultCss, fontFamilyName) else null
        val fontSize = CssFontSize(settings.fontSize)
        val weight = settings.fontWeight
        val fontWeight: Int? = if (weight != null) {
          b4_2.l((FontWeightLevel.NORMAL.value * weight.toDouble()).toInt(), 1, 1000)
        } else {
          null
        }
        val textAlign: CssTextAlign? = when (settings.textAlign) {
          null -> null
          TextAlignment.JUSTIFY -> CssTextAlign.JUSTIFY
          TextAlignment.LEFT -> CssTextAlign.LEFT
          TextAlignment.RIGHT -> CssTextAlign.RIGHT
          // CENTER and END have no mapping of their own, so they collapse to START.
          TextAlignment.START, TextAlignment.CENTER, TextAlignment.END -> CssTextAlign.START
        }
        val lineHeightSetting = settings.lineHeight
        val lineHeight: LineHeightValue? = if (lineHeightSetting != null) {
          val height: Double = lineHeightSetting.toDouble()
          if ((height as Any) is CssLengthUnit) LengthLineHeight(height) else NumberLineHeight(height)
        } else {
          null
        }
        val paragraphSpacing = settings.paragraphSpacing?.let { CssRatio(it.toDouble()) }
        val paragraphIndent = settings.paragraphIndent?.let { CssRatio(it.toDouble()) }
        val wordSpacing = settings.wordSpacing?.let { CssRatio(it.toDouble()) }
        // Letter spacing is halved, so a setting of 0.2 becomes a ratio of 0.1.
        val letterSpacing = settings.letterSpacing?.let { CssRatio(it.toDouble() / 2) }
        val hyphensSetting = settings.hyphens
        val hyphens = if (hyphensSetting != null) (if (hyphensSetting) CssHyphens.AUTO else CssHyphens.NONE) else null
        val ligaturesSetting = settings.ligatures
        val ligatures = if (ligaturesSetting != null) (if (ligaturesSetting) CssLigatures.COMMON else CssLigatures.NONE) else null
        val textNormalization = settings.textNormalization
        // Horizontal text always uses horizontal-tb. Vertical text follows the progression: LTR
        // gives vertical-lr and RTL gives vertical-rl.
        val writingMode: String = when (verticalText) {
          false -> "horizontal-tb"
          true -> when (progression) {
            PageProgression.LTR -> "vertical-lr"
            PageProgression.RTL -> "vertical-rl"
          }
        }

        var css = defaultCss.copy(
            layout = layout,
            baseProperties = coloredProperties,
            userProperties = userProperties.copy(
                view = view,
                darkenImages = darkenImages,
                invertImages = invertImages,
                textColor = userTextColor,
                backgroundColor = userBackgroundColor,
                highlightColor = userHighlightColor,
                accentColor = userAccentColor,
                fontFamily = fontFamily,
                fontSize = fontSize,
                fontWeight = fontWeight,
                lineLength = null,
                textAlign = textAlign,
                lineHeight = lineHeight,
                paragraphSpacing = paragraphSpacing,
                paragraphIndent = paragraphIndent,
                wordSpacing = wordSpacing,
                letterSpacing = letterSpacing,
                hyphens = hyphens,
                ligatures = ligatures,
                textNormalization = textNormalization,
                overrides = MapBuilders.singleEntry("writing-mode", writingMode)
            )
        )
        // Column count, line length and padding are set only once size, insets and scale are all
        // known. Before that, the CSS built above is returned unchanged.
        if (sizeState.value as PackedSize? != null && insetsState.value as ContentInsets? != null &&
            scaleState.value as Float? != null
        ) {
          val currentFontSize = sectionTitle.m().fontSize
          val verticalFlow = sectionTitle.m().verticalText
          val insets = (insetsState.value as ContentInsets?)!!
          val layoutSettings: ReaderSettings = sectionTitle.m()
          val density: Float = (scaleState.value as Float?)!!
          val size = (sizeState.value as PackedSize?)!!
          val packed = size.packed
          val margins = (insetsState.value as ContentInsets?)!!

          // Column layout derived from the settings, the view size and the system insets.
          val verticalLayout = layoutSettings.verticalText
          var lineLength = LayoutMetrics.lineLengthUnit * layoutSettings.lineLength.toFloat() * density
          val minLineLength = layoutSettings.minLineLength?.let {
            DpValue(LayoutMetrics.minLineLengthUnit * it.toDouble().toFloat() * density)
          }
          val maxLineLength = layoutSettings.maxLineLength?.let {
            DpValue(LayoutMetrics.maxLineLengthUnit * it.toDouble().toFloat() * density)
          }
          var margin = LayoutMetrics.marginUnit * layoutSettings.pageMargins.toFloat() * density
          // The margin is the scaled setting, raised to at least the larger system inset:
          // left/right for vertical text, top/bottom otherwise.
          when (verticalLayout) {
            true -> {
              val minMargin = Math.max(margins.left, margins.right)
              if (margin < minMargin) {
                margin = minMargin
              }
            }
            false -> {
              val minMargin = Math.max(margins.bottom, margins.top)
              if (margin < minMargin) {
                margin = minMargin
              }
            }
          }

          val measured: ColumnLayout = when (layoutSettings.scroll) {
            true -> {
              val available = if (verticalLayout) PackedSize.height(packed) else PackedSize.width(packed)
              // Scrolling always uses one column. For example, an available length of 1080 with
              // margin 40 gives 80 doubled and 1000 free, and with no maximum the column is 1000
              // wide.
              val doubleMargin = (if (margin > available) available else margin) * 2
              val free = available - doubleMargin
              val cappedMax: DpValue? = if (maxLineLength != null) {
                val max = maxLineLength.value
                // This takes the larger of the maximum line length and the doubled margin, so the
                // cap is never below 2 × margin.
                DpValue(if (!(max < doubleMargin)) max else doubleMargin)
              } else {
                null
              }
              val limit = cappedMax?.value ?: free
              ColumnLayout(if (free > limit) limit else free, 1)
            }
            false -> {
              val width = PackedSize.width(packed)
              val columns = layoutSettings.columnCount
              if (columns == null) {
                // The line length is capped at the view width before counting, so one line never
                // exceeds the view.
                if (lineLength > width) {
                  lineLength = width
                }
                val doubleMargin = margin * 2
                // The column count fits as many line lengths as the width allows after margins.
                // With width 2000, line length 600 and margin 40 (doubled to 80), 2000 -
                // 2000/600*80/(80/600+1) ≈ 1764.7, and 1764.7 / 600 = 2.94, which floors to 2
                // columns.
                var count = MathHelpers.roundToInt(
                    Math.floor(
                        ((width - width / lineLength * doubleMargin / (doubleMargin / lineLength + 1)) / lineLength).toDouble()
                    ).toFloat()
                )
                // A narrow view can floor to zero columns, so at least one column is always laid
                // out.
                if (count < 1) {
                  count = 1
                }
                val countValue = count.toFloat()
                // Each column gets an equal share after one doubled margin per column, for example
                // (2000 - 80*2) / 2 = 920.
                val columnWidth = (width - doubleMargin * countValue) / countValue
                // With the next two steps this gives the smaller of the column width and the
                // maximum line length, or the column width when no maximum is set.
                var limit = maxLineLength?.value ?: columnWidth
                if (!(columnWidth > limit)) {
                  limit = columnWidth
                }
                val finalWidth = if (!(limit > columnWidth)) limit else columnWidth
                ColumnLayout(finalWidth, count)
              } else {
                PaginationCalculator.fixedColumns(columns, margin, width, minLineLength, maxLineLength)
              }
            }
          }

          val currentUserProperties = css.userProperties
          val columnCount = measured.columnCount
          // Line length is stored relative to the font size, for example 920 / 20 = 46. The insets
          // below are divided the same way.
          val lineLengthRatio = measured.lineLength / currentFontSize
          val sized = css.copy(
              userProperties = currentUserProperties.copy(
                  columnCount = columnCount,
                  lineLength = CssLength(lineLengthRatio)
              )
          )
          val sizedBase = sized.baseProperties
          // Vertical text is padded top and bottom from the insets, and horizontal text is padded
          // left and right.
          if (verticalFlow) {
            val bottom = CssLength(insets.bottom / currentFontSize)
            val top = insets.top / currentFontSize
            css = sized.copy(
                baseProperties = sizedBase.copy(paddingBottom = bottom, paddingTop = CssLength(top))
            )
          } else {
            val left = CssLength(insets.left / currentFontSize)
            val right = insets.right / currentFontSize
            css = sized.copy(
                baseProperties = sizedBase.copy(paddingLeft = left, paddingRight = CssLength(right))
            )
          }
        }

        return css
      }
      26 -> {
        val session = target as SelectionState
        val flag = argument as WritableValue
        // The value is written only when the selection or the composition changed, which avoids
        // redundant updates.
        if (!TextSelection.rangesEqual(session.selection, (flag.value as SelectionState).selection) ||
            session.composition != (flag.value as SelectionState).composition
        ) {
          flag.value = session
        }

        return Unit
      }
      27 -> {
        val value = target as StateHolder?
        var value1 = argument as StyledText
        if (value != null) {
          val transforms = value.transforms
          val result: StyledText?
          if (transforms.isEmpty()) {
            result = value.text
          } else {
            val scope = DualRef(value.text)
            val size = transforms.size
            // Transforms run in list order on one shared scope, so each sees the changes made by
            // the ones before it.
            while (index < size) {
              (transforms.get(index) as (DualRef) -> Any?).invoke(scope)
              index++
            }
            result = scope.value
          }
          value.text = result
          // A null result leaves the argument as the return value, although null is still stored
          // in the holder.
          if (result != null) {
            value1 = result
          }
        }

        return value1
      }
      28 -> {
        val lifecycleEffect = target as FlowHolder
        val opener = argument as LinkOpener
        val link = lifecycleEffect.item as TextLink
        if (link is FlowA) {
          val listener = link.listener
          if (listener != null) {
            listener.onClick(link)
          } else {
            try {
              val url = link.url
              (opener as RegistryB).openUri(url)
            } catch (e: IllegalArgumentException) {
            }
          }
        } else if (link is FlowB) {
          // A FlowB without a listener does nothing.
          val listener = link.listener
          if (listener != null) {
            listener.onClick(link)
          }
        }

        return Unit
      }
    }
    return Unit
  }
}
