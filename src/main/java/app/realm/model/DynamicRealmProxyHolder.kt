package app.realm.model

import io.github.zentelin.krdb.dynamic.DynamicMutableRealmObject
import proxy.LinkTarget
import proxy.RealmProxyAccessor

/**
 * Embeds [RealmProxyAccessor] and implements [DynamicMutableRealmObject] to enable dynamic proxying.
 */
class DynamicRealmProxyHolder : DynamicMutableRealmObject, RealmProxyAccessor {
    /**
     * Holds its own proxyState, starting null, instead of extending RealmProxyHolder.
     */
    override var proxyState: LinkTarget? = null
}
