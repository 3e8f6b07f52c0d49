package app.realm.model

import objects.DynamicObject
import proxy.LinkTarget
import proxy.RealmProxyAccessor

/**
 * Embeds [RealmProxyAccessor] properties to enable Realm object proxying.
 */
open class RealmProxyHolder : DynamicObject, RealmProxyAccessor {
    /**
     * Final, so subclasses share this one proxyState slot. It starts null until set.
     */
    final override var proxyState: LinkTarget? = null
}
