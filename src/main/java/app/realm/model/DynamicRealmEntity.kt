/*
 * Combines RealmProxyHolder's final proxyState with DynamicMutableRealmObject.
 */
package app.realm.model

import io.github.zentelin.krdb.dynamic.DynamicMutableRealmObject

class DynamicRealmEntity : RealmProxyHolder(), DynamicMutableRealmObject
