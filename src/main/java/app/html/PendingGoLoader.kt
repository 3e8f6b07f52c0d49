/*
 * Attaches pending-go handling to the page holder and the location resources. It returns without
 * setting anything if either state value is null. Otherwise it gives the resources a store bridge
 * built from two accessors. It gives the page holder a repository made from an IndexedLambda, the
 * stream resource and a LocationResolver.
 */
package app.html

import app.holder.ReaderStoreBridge
import app.analytics.IndexedLambda
import app.text.ResolvedLocation
import com.pelnetec.talnenia.drm.BooleanRefAccessor
import g1.ComposeContext
import io.sentry.android.sqlite.SdkRepository
import kotlin.jvm.internal.w_2
import mz.LocationState
import mz.PageHolder

fun loadPendingGo(
    pageState: ComposeContext,
    resourcesState: ComposeContext,
    streamResource: Function2<*, *, *>,
    factor: Long,
    onDataLoaded: Function1<*, *>,
    textItemsMap: ComposeContext,
    onLocationResolved: (ResolvedLocation) -> Unit
) {
    val pageHolder = pageState.value as PageHolder? ?: return
    val resources = resourcesState.value as LocationState? ?: return

    // The same reference goes to both accessors and to the IndexedLambda, so all three work on one
    // shared object.
    val sharedRef = w_2()
    resources.store = ReaderStoreBridge(
        BooleanRefAccessor(sharedRef, 1),
        BooleanRefAccessor(sharedRef, 2)
    )
    pageHolder.holder = SdkRepository(
        IndexedLambda(sharedRef, factor, onDataLoaded, 7),
        streamResource,
        LocationResolver(
            textItemsMap = textItemsMap,
            factor = factor,
            onLocationResolved = onLocationResolved
        )
    )
}
