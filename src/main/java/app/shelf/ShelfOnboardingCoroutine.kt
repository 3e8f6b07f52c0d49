package app.shelf

import app.shelf2.ShelfFilter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import v9.Logger2

/** The shelf's background steps; variant 1 is the only one the app starts (the others are in ShelfOnboardingCoroutinePending). */
class ShelfOnboardingCoroutine : suspend (CoroutineScope) -> Any? {

    val variant: Int
    val fragment: HomeBookShelfFragment

    constructor(fragment: HomeBookShelfFragment, variant: Int) {
        this.variant = variant
        this.fragment = fragment
    }

    override suspend fun invoke(p1: CoroutineScope): Any? =
        when (variant) {
            1 -> { // syncLegacyTrialShelfBooksMissingCategory
                try {
                    try {
                        withContext(Dispatchers.IO, StartupCoroutine(2, 1, null))
                        // isActive is set only after the IO step returns without throwing.
                        fragment.isActive = true
                        if (fragment.viewModel.tabFlow.value == ShelfFilter.CATEGORY) {
                            fragment.loadBooks(0L, fragment.pageSize)
                        }
                    } catch (Cancel: CancellationException) {
                        throw Cancel
                    } catch (cx: Exception) {
                        Logger2.error("HomeBookShelfFragment", "syncLegacyTrialShelfBooksMissingCategory failed: " + cx.javaClass.simpleName + ": " + cx.message)
                    }
                } finally {
                    // This runs on success, failure and cancellation alike, so the flag is always
                    // cleared.
                    fragment.reloadScheduled = false
                }
                Unit
            }
            else -> throw IllegalArgumentException("ShelfOnboardingCoroutine variant $variant (moved to ShelfOnboardingCoroutinePending)")
        }
}
