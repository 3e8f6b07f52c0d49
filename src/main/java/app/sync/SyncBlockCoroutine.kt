package app.sync

import app.vault.UserScope
import kotlinx.coroutines.CoroutineScope

/**
 * 以 [owner] 执行同步块，结果不向外返回。
 */
fun syncBlockCoroutine(
    owner: UserScope,
    block: suspend (UserScope) -> Any?
): suspend CoroutineScope.() -> Unit = { block(owner) }

/**
 * 以 [owner] 执行同步块，完成后再校验一次用户有效性，然后返回结果。
 */
fun <T> guardedSyncBlockCoroutine(
    owner: UserScope,
    block: suspend (UserScope) -> T
): suspend CoroutineScope.() -> T = {
    block(owner).also { owner.ensureCurrent() }
}
