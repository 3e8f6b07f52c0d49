/*
 * Makes this app's accounts visible to the packages of the other apps in SsoApp.ORDERED, and reads
 * single sign-on credential snapshots from an account's user data. allowedPackages and
 * accountManager are worked out again on every access, so each rebuild uses the current
 * environment's package list. addAccountWatch registers an AccountWatchListener under lock. A
 * registration that threw is kept in failedWatcher until removeAccountWatch manages to unregister
 * it, and no new watch is added while that cleanup keeps failing.
 */
package app.sso

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.os.Build
import android.util.Log
import com.pelnetec.talnenia.constants.AppEnvironment
import app.entity.AuthErrorReason
import app.entity.NativeSsoEntry
import app.entity.SsoApp

/**
 * 维护账号对受信任单点来源应用的可见性。
 */
class AccountVisibilitySync(
    val context: Context,
    val env: AppEnvironment,
    val reporter: (String) -> Unit,
) {
    val logger: (String) -> Unit = { message -> Log.i("AccountVisibilitySync", message) }

    /**
     * Listener registered by addAccountWatch; while it is non-null, later addAccountWatch calls
     * return without registering.
     */
    var watcher: AccountWatchListener? = null
    /**
     * Listener whose registration threw; it is cleared only after removeAccountWatch unregisters
     * it successfully.
     */
    var failedWatcher: AccountWatchListener? = null
    var rebuildPending: Boolean = false

    val accountManager: AccountManager
        get() = AccountManager.get(context)

    val appPackageName: String
        get() = context.packageName

    /**
     * Maps each package of every SsoApp, for the current prod or non-prod environment, to
     * VISIBILITY_VISIBLE. Empty names and this app's own package are dropped, and duplicate names
     * become one key.
     */
    val allowedPackages: Map<String, Int>
        get() = SsoApp.ORDERED
            .flatMap { it.androidPackages(env.isProdEnv()) }
            .filter { it.isNotEmpty() && it != appPackageName }
            .associateWith { AccountManager.VISIBILITY_VISIBLE }

    /**
     * 读取账号中保存的单点凭证快照，缺少必要字段时返回 null。
     */
    fun readAccountCredential(
        account: Account,
        source: SsoApp,
        includeKeyAlias: Boolean,
    ): NativeSsoEntry? {
        val manager = accountManager
        // A missing value reads as empty through orEmpty, so a gap in either userId or
        // credentialId yields null.
        val userId = manager.getUserData(account, "userId").orEmpty()
        val userToken = manager.getUserData(account, "credentialId").orEmpty()
        if (userId.isEmpty() || userToken.isEmpty()) {
            return null
        }
        // When includeKeyAlias is false, the stored alias is not read and the entry carries null.
        // When it is true, an absent or empty keyAlias rejects the whole snapshot.
        val keyAlias = if (includeKeyAlias) {
            manager.getUserData(account, "keyAlias").orEmpty()
        } else {
            null
        }
        if (includeKeyAlias && keyAlias.isNullOrEmpty()) {
            return null
        }
        // The remaining fields default to empty strings; an accountType that is absent or not a
        // number, such as "abc", becomes 0.
        return NativeSsoEntry(
            source.appId,
            userId,
            userToken,
            keyAlias,
            manager.getUserData(account, "displayName").orEmpty(),
            manager.getUserData(account, "avatarUrl").orEmpty(),
            manager.getUserData(account, "accountType")?.toIntOrNull() ?: 0,
            manager.getUserData(account, "account").orEmpty(),
            manager.getUserData(account, "countryCode").orEmpty(),
            account.type,
        )
    }

    /**
     * Serialises addAccountWatch so that two threads cannot both pass the watcher null check.
     */
    val lock = Any()

    /** 重建全部受信任来源的账号可见性：对本应用所有账号设置可见性 */
    fun rebuildVisibility(trigger: String) {
        // setAccountVisibility needs API 26 (Android O), so older versions skip the rebuild.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        try {
            // Accounts are looked up with this app's package name as the account type. Each
            // account gets one call per allowed package, so 2 accounts and 3 packages make 6
            // logged calls.
            val accounts = accountManager.getAccountsByType(appPackageName)
            for (account in accounts) {
                for ((pkg, vis) in allowedPackages) {
                    val applied = accountManager.setAccountVisibility(account, pkg, vis)
                    logger(
                        SsoLog.buildStageLog(
                            "visibility",
                            "source",
                            pkg,
                            result = if (applied) "ok" else "not_applied",
                        ) + " trigger=$trigger",
                    )
                }
            }
        } catch (e: Exception) {
            // Any exception stops the remaining calls and is only logged; visibility applied
            // before it stays in place.
            logger(
                SsoLog.buildStageLog(
                    "visibility",
                    "source",
                    result = "failed",
                    error = SsoLog.createStorageError(AuthErrorReason.StorageFailed, "可见性重建失败", null),
                ) + " trigger=$trigger exception=${e.javaClass.simpleName}",
            )
        }
    }

    /** 注册账号变更监听，覆盖其他受信任应用的包名 */
    fun addAccountWatch() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        synchronized(lock) {
            if (watcher != null) return
            // A stale failed registration must be removed first; if that removal fails again, no
            // listener is added.
            if (!removeAccountWatch()) return
            // Watches every SsoApp whose appId differs from the current environment's app id, with
            // packages shared between apps deduplicated.
            val targetAppIds = SsoApp.ORDERED
                .filterNot { it.appId == env.getAppId() }
            val packagesToWatch = targetAppIds
                .flatMap { it.androidPackages(env.isProdEnv()) }
                .distinct()
            val listener = AccountWatchListener(packagesToWatch, this)
            try {
                accountManager.addOnAccountsUpdatedListener(
                    listener, null, false, packagesToWatch.toTypedArray(),
                )
                watcher = listener
            } catch (e: Exception) {
                // The listener is recorded before cleanup, so if removeAccountWatch fails here,
                // the next addAccountWatch retries the removal.
                failedWatcher = listener
                removeAccountWatch()
                logger(
                    SsoLog.buildStageLog(
                        "account_watch",
                        "target",
                        result = "failed",
                        error = SsoLog.createStorageError(AuthErrorReason.StorageFailed, "账号订阅失败", null),
                    ) + " exception=${e.javaClass.simpleName}",
                )
            }
        }
    }

    /** 移除注册失败后遗留的账号监听器 */
    fun removeAccountWatch(): Boolean {
        // Returns true when nothing is pending or the stale listener was removed. Returns false
        // when removal threw, and failedWatcher is kept in that case.
        val listener = failedWatcher ?: return true
        return try {
            accountManager.removeOnAccountsUpdatedListener(listener)
            failedWatcher = null
            true
        } catch (e: Exception) {
            logger(
                SsoLog.buildStageLog(
                    "account_watch_cleanup",
                    "target",
                    result = "failed",
                    error = SsoLog.createStorageError(AuthErrorReason.StorageFailed, "账号订阅清理失败", null),
                ) + " exception=${e.javaClass.simpleName}",
            )
            false
        }
    }

}
