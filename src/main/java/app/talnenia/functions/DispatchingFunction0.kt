/*
 * Runs one of three jobs chosen by an integer tag: building an attribution text for a stored book,
 * reading a user's cached wallet balance from preferences, or compacting a per-user SQLite file.
 * Each branch casts target and argument to the types it needs, so a mismatched pair throws
 * ClassCastException. Being a () -> Any?, an instance runs with no arguments once built.
 */
package app.talnenia.functions

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.api.ApiHolder as JsonProvider
import app.holder.ReaderStoreBridge as AppDatabaseHolder
import app.image.SdkConfig
import app.library.UserResource as BookItem
import app.order.entity.WalletBalanceEntity
import app.sync3.ShelfRepository
import app.sync3.ShelfSyncClient
import app.vault.UserScope as SessionOwner
import app.vault.loadCached
import com.pelnetec.talnenia.entity.store.AuthorEntity as Codec3
import com.pelnetec.talnenia.ui.reader.readium.PublicationProfileStore
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable

/**
 * A function whose behaviour is picked by [tag]; [target] and [argument] are the values it works on.
 * The app builds tags 8, 14 and 29 (the last branch); the other tags are in DispatchingFunction0Pending.
 */
class DispatchingFunction0(
  @JvmField val tag: Int,
  @JvmField val target: Any?,
  @JvmField val argument: Any?
) : () -> Any? {

  /**
   * Drops outer and reorders the rest into the primary constructor.
   */
  constructor(outer: Any?, target: Any?, argument: Any?, tag: Int) : this(tag, target, argument)

  /**
   * The result is a String for tag 8, a WalletBalanceEntity? for 14 and a Boolean for any other
   * tag.
   */
  override fun invoke(): Any? {
    // The VACUUM result of the last branch relies on this starting at 0.
    var index = 0
    when (tag) {
      8 -> {
        val self = target as AppDatabaseHolder
        val key = argument as String
        val repository = self.first as ShelfRepository
        repository.sdk.ensureReady()
        // With no cached helper or no stored extra for key, book stays null and an empty string is
        // returned.
        val helper = repository.currentUser().loadCached(repository.dbCache)
        val book: BookItem?
        if (helper != null) {
          book = helper.getResourceExtra(key)
        } else {
          book = null
        }
        val builder = StringBuilder()
        if (book != null) {
          builder.append("\n\n\u2014\u2014" + book.name)
          // authors holds a JSON list of AuthorEntity that is decoded here and joined by joinTags;
          // a null value throws.
          val contributors = book.authors!!
          val json = JsonProvider.json
          val serializer = Codec3.serializer()
          builder.append(
              "\n" + ShelfRepository.joinTags(
                  repository, ArrayList(json.decodeFromString(ListSerializer(serializer), contributors))
              )
          )
          builder.append("\n示例应用APP\n© 版权所有，侵权必究\n")
        }
        return builder.toString()
      }
      14 -> {
        val self = target as ShelfSyncClient
        val source = argument as SessionOwner
        val settings = (self.source as SdkConfig).userSettings
        val account = source.userId
        // For userId 42 the key is "wallet_balance_42"; the "" default makes a missing entry yield
        // null.
        val session = (settings.first as PublicationProfileStore).getString("wallet_balance_" + account, "")

        val balance: WalletBalanceEntity?
        if (session.length == 0) {
          balance = null
        } else {
          val json = JsonProvider.json
          // The nullable serializer lets a stored JSON null decode to null instead of failing.
          balance = json.decodeFromString(
              WalletBalanceEntity.serializer().nullable,
              session
          )
        }
        return balance
      }
      else -> {
        val self = target as AppDatabaseHolder
        val key = argument as String
        // Runs VACUUM when the check asks for it and reports the check's result afterwards.
        return runCatching {
          // Flag 0 is OPEN_READWRITE; use closes the database, and a failed open or statement
          // makes runCatching return false.
          SQLiteDatabase.openDatabase(
              (self.first as Context).getDatabasePath("user_data_" + key + ".db").absolutePath,
              null,
              0
          ).use { database ->
            if (AppDatabaseHolder.needsVacuum(database)) {
              database.execSQL("VACUUM")
              index = if (AppDatabaseHolder.needsVacuum(database)) 1 else 0
            }
            index != 0
          }
        }.getOrDefault(false)
      }
    }
  }
}
