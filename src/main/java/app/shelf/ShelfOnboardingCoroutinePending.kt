package app.shelf

import app.sync.CloudSync
import app.sync.SyncTrigger
import kotlinx.coroutines.CoroutineScope

/** Roles of ShelfOnboardingCoroutine that nothing in the app builds or calls; moved out unchanged (the shelf's flows are HomeBookShelfFragment's own; the onboarding overlay, variant 0, is in ShelfOnboardingCoroutine). */
private class ShelfOnboardingCoroutinePending : suspend (CoroutineScope) -> Any? {

    val variant: Int
    val fragment: HomeBookShelfFragment

    constructor(fragment: HomeBookShelfFragment, variant: Int) {
        this.variant = variant
        this.fragment = fragment
    }

    /**
     * Variants 2, 4 and 5 suspend in collect until their flow completes or the coroutine is
     * cancelled.
     */
    override suspend fun invoke(p1: CoroutineScope): Any? =
        when (variant) {
            2 -> fragment.viewModel.itemsFlow.collect(ShelfStateCollector(fragment, 0))
            3 -> CloudSync.service.refresh(SyncTrigger.USER_REFRESH)
            4 -> fragment.viewModel.eventsFlow.collect(ShelfStateCollector(fragment, 1))
            else -> fragment.viewModel.editStateFlow.collect(ShelfStateCollector(fragment, 2))
        }
}
