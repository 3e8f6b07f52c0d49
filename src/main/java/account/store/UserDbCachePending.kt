// Members of account.store.UserDbCache that nothing in the app reads or calls, moved out unchanged so the rest of
// the class compiles: snapshotMapper needs io.sentry.internal.debugmeta.c_2, a class under a scrambled name that
// exists nowhere in the project; database is typed with app.holder.MultiHolder, a merged class whose roles need
// classes that exist nowhere. This file is on build/excluded.txt until those classes exist.
package account.store

import app.holder.MultiHolder

/** Members of UserDbCache that nothing in the app calls; moved out unchanged: they need c_2 and MultiHolder. */
private class UserDbCachePending {
    val snapshotMapper = io.sentry.internal.debugmeta.c_2(provider.tokenStore, entityMapper)

    /**
     * Volatile, so a value assigned on one thread is seen by reads on others.
     */
    @Volatile
    var database: MultiHolder? = null
}
