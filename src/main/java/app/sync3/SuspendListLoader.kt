/*
 * Loads a list for a key: kind 0 combines a remote fetch and a local fetch over one data source,
 * and other kinds hand the key to the owner's remote object.
 */
package app.sync3

import fetch.LocalFetch
import fetch.RemoteFetch
import loading.Loaders
import source.DataSource

suspend fun suspendListLoader(owner: ShelfSyncClient, key: String, kind: Int): Any? = if (kind != 0) {
    (owner.remote as android.support.v4.media.session.r).g0(key)
} else {
    val e = owner.remote as android.support.v4.media.session.r
    val source = e.b as DataSource
    // a missing result falls back to an empty list
    Loaders.load(source, RemoteFetch(null, e, key, 19), LocalFetch(source, null, 3)) as List<*>? ?: emptyList<Any?>()
}
