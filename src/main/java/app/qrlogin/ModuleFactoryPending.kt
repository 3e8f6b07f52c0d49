package app.qrlogin

import androidx.lifecycle.k1_2
import app.analytics.PackedOffset
import app.factory.ModuleBuilder
import app.graphics.SolidFill
import app.graphics.colorOf
import app.holder.HolderViewModel
import app.locals.LocalNullable
import app.providers.DefaultValue
import app.providers.LocalDefault
import app.serialization.ArraySerializer
import app.serialization.createEnumSerializer
import app.state.StateInitializer
import app.util9.AppUtil
import app.viewmodels.ViewModelInitializer
import com.pelnetec.talnenia.constants.DatabaseImportCoordinator
import com.pelnetec.talnenia.constants.DownloadStatus
import com.pelnetec.talnenia.constants.EntityMapper
import com.pelnetec.talnenia.constants.TranslationRecord
import com.pelnetec.talnenia.constants.TtsBroadcastReceiver2
import com.pelnetec.talnenia.ui.user.redeem.RedeemBookActivity
import redeem.OwnerDispatcher
import redeem.RedeemBookViewModel
import redeem.sheetWidth
import search.entity.SearchResultChapterSerializer
import search.entity.SearchResultSentenceSerializer

/** Members of ModuleFactory that nothing in the app builds (callers build only 24; 22 is built only by the excluded core/dispatch/Dispatchers.java, a Compose staticCompositionLocal copy that needs StaticLocal, which exists nowhere, and whose `scheduler` nothing reads); moved out unchanged: they need classes that exist nowhere (Compose/serialization internals copies: ModuleBuilder, PackedOffset, SolidFill, ArraySerializer, createEnumSerializer, k1_2, RedeemBookViewModel, TtsBroadcastReceiver2, EntityMapper ...). */
private class ModuleFactoryPending(private val value: Int) {
    fun invoke(): Any? =
        when (value) {
            7 -> TtsBroadcastReceiver2.create()
            8 -> TranslationRecord.create()
            9 -> EntityMapper.ERROR_BUCKET
            10 -> DatabaseImportCoordinator.importExclusionPredicate
            // RedeemBookActivity.stability is only read and its value is discarded. The module
            // then registers RedeemBookViewModel through OwnerDispatcher.
            11 -> {
                RedeemBookActivity.stability
                val builder = ModuleBuilder(0)
                builder.register(RedeemBookViewModel::class, ViewModelInitializer(3, OwnerDispatcher))
                builder.build()
            }
            12 -> {
                // sheetWidth is read for its access only; cases 12–16 return just the key string.
                sheetWidth
                "screen.redeem_book.root"
            }
            13 -> {
                sheetWidth
                "screen.redeem_book.error"
            }
            14 -> {
                sheetWidth
                "screen.redeem_book.submit"
            }
            15 -> {
                sheetWidth
                "screen.redeem_book.input"
            }
            16 -> {
                sheetWidth
                "screen.redeem_book.clear"
            }
            18 -> SolidFill(colorOf(1308617531))
            19 -> {
                // LocalNullable is touched, but the result of this case is always null.
                LocalNullable
                null
            }
            20 -> PackedOffset(0L)
            21 -> PackedOffset(0L)
            // The serializer is identified by the fully qualified DownloadStatus name and covers
            // all of its values.
            23 -> createEnumSerializer(
                "com.pelnetec.talnenia.constants.DownloadStatus", DownloadStatus.values(),
            )
            22 -> {
                LocalDefault
                DefaultValue
            }
            25 -> k1_2()
            26 -> {
                // This mirrors case 11 with HolderViewModel but reads no extra property first.
                val builder = ModuleBuilder(0)
                builder.register(HolderViewModel::class, StateInitializer(2))
                builder.build()
            }
            27 -> ArraySerializer(SearchResultSentenceSerializer, 0)
            28 -> ArraySerializer(SearchResultChapterSerializer, 0)
            else -> AppUtil.appVersionName + AppUtil.appVersionCode
        }
}
