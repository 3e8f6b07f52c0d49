package app.login

import coupon.CouponView
import app.account.AccountItem
import app.account.LoginEntryViewModel
import app.account.LoginResult
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.reader.readium.DrawParams
import app.image.SdkConfig
import app.constants.ValidityStatus
import app.contact.ContactSync
import app.contact.PhoneNumbers
import app.entity.NoteResourceSummaryEntity
import app.entity.UserProfile
import app.logging.EventLogger
import org.readium.r2.shared.publication.services.ContentProtectionService
import app.register.RegisterEntryViewModel
import app.sync3.SessionManager
import app.sync3.SyncKey
import app.sync3.ShelfRepository as UserRepository
import app.shelf.entity.BookRecord
import app.shelf.entity.HomeShelfItemWithCategoriesEntity
import account.store.UserDbHelper
import app.userdata.CursorRowMapper
import userdata.NoteResourceSummaryBinder
import app.userdata.ShelfItemFactory
import app.userdata.ShelfQuery
import userdata.TableNotifier
import kotlin.math.roundToInt

/** Cases of DispatchingFunction that nothing in the app builds; moved out unchanged: they need Compose, kotlin-reflect,
 * kotlinx-serialization and navigation internals, or classes that exist nowhere. */
private class DispatchingFunctionPending(val caseId: Int, val target: Any?) {
    fun invoke(input: Any?): Any? =
        when (caseId) {
            // Its one caller (RegisterEntryCollectSuspend) passes a RegisterEntryActivity, which this cast can't take.
            10 -> {
                (target as CouponView).updateEmptyText()
                Unit
            }
            2 ->
                (target as jw.l).r(input as Int)
            3 ->
                e.b_2(3, target as k0.d0_2)
            4 ->
                DrawParams(
                    target as k0.n0_2,
                    1,
                )
            // A null target, or a null result from a, gives true.
            5 -> (target as r1.e_2?)?.a(input) ?: true
            6 ->
                oa.FloatHashAndTextHelpers.newBuilder(if (target === input) " > " else "   ").append(
                    when (val command = input as k3.h_2) {
                        is k3.a_2 ->
                            h.TextAndRequestHelpers.appendIntAndChar(
                                StringBuilder("CommitTextCommand(text.length=")
                                    .append(command.a.b.length)
                                    .append(", newCursorPosition="),
                                command.b,
                                ')',
                            )
                        is k3.u_2 -> command.toString()
                        is k3.f_2 -> command.toString()
                        is k3.g_2 -> command.toString()
                        is k3.w_2 -> command.toString()
                        is k3.i_2 -> "FinishComposingTextCommand()"
                        is k3.e_2 -> "DeleteAllCommand()"
                        is k3.v_2 ->
                            h.TextAndRequestHelpers.appendIntAndChar(
                                StringBuilder("SetComposingTextCommand(text.length=")
                                    .append(command.a.b.length)
                                    .append(", newCursorPosition="),
                                command.b,
                                ')',
                            )
                        else ->
                            "Unknown EditCommand: " +
                                (
                                    command.javaClass.kotlin.simpleName
                                        ?: "{anonymous EditCommand}"
                                )
                    },
                ).toString()
            7 -> {
                val projection = input as st.z_2
                val type = projection.b
                when (val variance = projection.a) {
                    // A null variance means a star projection, so the type is not printed.
                    null -> "*"
                    else -> {
                        // The d(true) form is used when the type is an i0_2. Otherwise toString()
                        // is used.
                        val typeString = (type as? kotlin.jvm.internal.i0_2)?.d(true) ?: type.toString()
                        when (variance) {
                            kotlin.reflect.KVariance.INVARIANT -> typeString
                            kotlin.reflect.KVariance.IN -> "in $typeString"
                            kotlin.reflect.KVariance.OUT -> "out $typeString"
                        }
                    }
                }
            }
            8 -> {
                ((target as LoginEntryViewModel).scopeHolder.b as ww.p1_2).j(
                    null,
                    input as LoginResult,
                )
                // Unit is returned explicitly so the result does not depend on what j returns.
                Unit
            }
            9 -> {
                val accountItem = target as AccountItem
                val imageView = input as ImageView
                // The same default avatar is passed to both q and i.
                Glide
                    .with(imageView)
                    .load(accountItem.avatarUrl())
                    .q(R.drawable.ic_default_avatar)
                    .i(R.drawable.ic_default_avatar)
                    .c()
                    .into(imageView)
                Unit
            }
            11 -> {
                val scrollable = target as l0.c0_2
                val floatValue = input as Float
                val layoutState = scrollable.b
                // Dividing by n() turns the raw offset into a whole number of steps. For example,
                // 240f over n() = 100 gives 2.4, which rounds to 2. When n() is 0 the delta is
                // forced to 0 instead of dividing by zero.
                val delta =
                    (if (layoutState.n() != 0) floatValue / layoutState.n() else 0.0f).roundToInt()
                // The step count is added to the current position, and the sum goes through j
                // before being stored with s.v.
                val index = layoutState.j((layoutState.d.c as g1.j1_2).p() + delta)
                layoutState.s.v(index)
                Unit
            }
            12 -> {
                (input as i00.f0_2).c.A(ContentProtectionService::class, target as gp.a0_2)
                Unit
            }
            13 -> {
                (target as kw.i_2).invoke(input as Boolean)
                Unit
            }
            16 -> {
                val polymorphicSerializer = target as lx.e_2
                val builder = input as nx.a_2
                builder.a("type", px.r1_2.b)
                builder.a(
                    "value",
                    jc.b_2.k(
                        "kotlinx.serialization.Polymorphic<" + polymorphicSerializer.a.simpleName + ">",
                        nx.i_2.b,
                        arrayOf<kotlinx.serialization.descriptors.SerialDescriptor>(),
                    ),
                )
                builder.b = polymorphicSerializer.b
                Unit
            }
            17 ->
                (input as i00.h0_2).let { context ->
                    m00.d_2(
                        context.a.d,
                        target as b10.a_2,
                    )
                }
            18 ->
                (input as i00.h0_2).let { context ->
                    m00.m(
                        context.a,
                        target as w5.c_2,
                    )
                }
            19 ->
                (target as SessionManager).let {
                    val contactSync = it.loginHistoryRepository
                    val userProfile = input as UserProfile
                    val str = userProfile.userId ?: ""
                    // A missing userId becomes an empty string and is skipped, as is "Anonymous",
                    // so no history is written without a real id.
                    if (str.length != 0 && str != "Anonymous") {
                        // The history is written only when the profile belongs to the user
                        // currently in the settings, so a late reply for another account changes
                        // nothing.
                        if (str == (contactSync.app.userSettings.currentUserId())) {
                            try {
                                // Nothing is updated unless the repository already has a row for
                                // this user. The account fields are written only when
                                // resolveContact returns a value.
                                contactSync.repository.findUser(str)?.let {
                                    contactSync.repository.updateProfile(
                                        str,
                                        ContactSync.pickDisplayName(userProfile),
                                        userProfile.avatar ?: "",
                                    )
                                    PhoneNumbers.resolveContact(it, userProfile)?.run {
                                        contactSync.repository.updateAccount(
                                            str,
                                            accountType,
                                            account,
                                            countryCode,
                                        )
                                    }
                                }
                            } catch (th: Throwable) {
                                EventLogger.log(
                                    "登录历史写入失败 type=" + th.javaClass.kotlin.simpleName,
                                    "SessionLoginHistory",
                                )
                            }
                        }
                    }
                    (it.logoutLazy.value.host.delegate as SdkConfig).isAuthCenterEnabled()
                    Unit
                }
            20 ->
                (input as SyncKey).let {
                    val syncKey = target as SyncKey
                    // True when either the user id or the generation differs, so a new generation
                    // for the same user still counts as a change.
                    it.userId != syncKey.userId || it.generation != syncKey.generation
                }
            21 ->
                (target as UserRepository).let { userRepository ->
                    (input as UserDbHelper?)?.let { userDbHelper ->
                        ShelfQuery(
                            userDbHelper.dao,
                            ValidityStatus.Valid.value,
                            ShelfItemFactory(CursorRowMapper(), 21),
                            0.toByte(),
                        )
                            .b()
                            .map { row ->
                                val record =
                                    BookRecord.create(
                                        row.resourceId,
                                        row.name,
                                        row.cover,
                                        row.authors,
                                        row.resourceType,
                                        row.productId,
                                        row.createTime,
                                        row.lastUpdateTime,
                                        row.lastReadTime,
                                        row.summary,
                                        row.publisher,
                                        row.language,
                                        null,
                                        row.fileSize?.toInt(),
                                        row.sortOrder,
                                        row.status,
                                    )
                                // Each row is saved on its own, one record per call, before it is
                                // wrapped with its categories.
                                userDbHelper.saveBookRecords(listOf(record))
                                HomeShelfItemWithCategoriesEntity(record, row.categories)
                            }
                            .also { list ->
                                list.forEach { shelfItem ->
                                    userRepository.resolveResources(listOf(shelfItem.item))
                                }
                            }
                    } ?: ArrayList<HomeShelfItemWithCategoriesEntity>()
                }
            22 ->
                (target as NoteResourceSummaryEntity).let { noteResourceSummaryEntity ->
                    (input as UserDbHelper?)?.let { userDbHelper ->
                        val dao = userDbHelper.dao
                        dao.d.i(
                            1108127063,
                            "REPLACE INTO NoteResourceSummary(resourceId, name, cover, authors, productId, lastUpdateTime)\nVALUES(?, ?, ?, ?, ?, ?)",
                            NoteResourceSummaryBinder(
                                noteResourceSummaryEntity.productId,
                                noteResourceSummaryEntity.lastUpdateTime,
                                noteResourceSummaryEntity.resourceId,
                                noteResourceSummaryEntity.name,
                                noteResourceSummaryEntity.cover,
                                noteResourceSummaryEntity.authors,
                            ),
                        )
                        // The same id as the write is passed here, and the change is announced
                        // only after the write has been issued.
                        dao.M0(1108127063, TableNotifier(dao, 14))
                    }
                    Unit
                }
            25 -> {
                ((target as RegisterEntryViewModel).stateHolder.b as ww.p1_2).j(
                    null,
                    input as LoginResult,
                )
                Unit
            }
            26 ->
                (input as i00.h0_2).let { context ->
                    n10.v_2(
                        context.a.d,
                        context.a.b.E,
                        context.b,
                        target as n10.r,
                    )
                }
            27 ->
                (target as n6.l0_2).let { navigator ->
                    input as n6.i_2
                    val key = input.h
                    val destination = input.b

                    // With no destination the result is null. If c returns the same destination,
                    // the original entry is returned unchanged. Otherwise a new entry is built for
                    // the new destination.
                    destination?.let {
                        key.a()
                        navigator
                            .c(it)
                            ?.let { newDestination ->
                                when (newDestination) {
                                    it -> {
                                        input
                                    }
                                    else -> {
                                        navigator
                                            .b()
                                            .b(newDestination, newDestination.a(key.a()))
                                    }
                                }
                            }
                    }
                }
            else ->
                a2.b_2(mo.c_2.a(target as nz.e_2, (input as a2.b_2).a))
        }
}
