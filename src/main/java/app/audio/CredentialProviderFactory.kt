/*
 * Wraps one untyped backing value whose real type depends on the constructor: any object, an LRU
 * cache of PCM segments, or an array of b0_2 values. Each member casts backing to the type it
 * expects, so an instance only supports the members that match how it was built. The builder-style
 * overrides ignore their arguments and return the same instance.
 */
package app.audio

import android.content.Context
import android.content.MutableContextWrapper
import android.content.pm.PackageManager
import android.util.Log
import androidx.credentials.CredentialProvider
import app.reader.text.LruCache2
import bu.l
import bu.p_2
import bu.u_2
import bu.v_2
import cu.j_2
import eu.x_2
import tts.PcmSegment
import wv.z_2
import app.util11.a0_2
import app.util11.b0_2
import app.util11.q_2

class CredentialProviderFactory : u_2, q_2 {

    private val backing: Any

    constructor(o: Any) {
        backing = o
    }

    constructor() {
        // This constructor provides the backing for clearCache, getCached and putCached.
        backing = LruCache2(this, 31, 1)
    }

    constructor(first: Float, second: Float, vector: z.p_2) {
        val size = vector.b()
        // The array has one element per index, and get reads it back.
        backing = Array(size) { b0_2(first, second, vector.a(it)) }
    }

    /**
     * Every override that returns u_2 is a no-op that returns this, so chained calls keep the same
     * instance.
     */
    override fun a(list: List<*>?): u_2 = this

    override fun b(name: fv.f_2): u_2 = this

    override fun build(): v_2 = backing as yv.c_2

    override fun c(): u_2 = this

    override fun d(visibility: p_2): u_2 = this

    override fun e(): u_2 = this

    override fun f(): u_2 = this

    override fun g(owner: l): u_2 = this

    override fun get(index: Int): a0_2 = (backing as Array<b0_2>)[index]

    override fun h(type: z_2): u_2 = this

    override fun i(): u_2 = this

    override fun j(kind: kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor.Kind): u_2 = this

    override fun k(receiver: x_2?): u_2 = this

    override fun l(): u_2 = this

    override fun m(additionalAnnotations: j_2): u_2 = this

    override fun n(): u_2 = this

    override fun o(parameter: bu.b0_2?): u_2 = this

    override fun p(): u_2 = this

    /**
     * The cache methods share the instance lock, so all cache access is serialized.
     */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun clearCache() {
        (backing as LruCache2<CacheKey?, PcmSegment?>).clear()
    }

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun getCached(key: CacheKey?): PcmSegment? =
        (backing as LruCache2<CacheKey?, PcmSegment?>).get(key)

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun putCached(key: CacheKey, value: PcmSegment?) {
        (backing as LruCache2<CacheKey?, PcmSegment?>).put(key, value)
    }

    /**
     * Instantiates the credential provider named in the services' manifest meta-data.
     * Returns null if none is available on the device or more than one is.
     */
    fun findProvider(): CredentialProvider? {
        // Only an instance built from a MutableContextWrapper can run this method.
        val context: Context = backing as MutableContextWrapper
        val packageInfo = context.packageManager.getPackageInfo(
            context.packageName,
            PackageManager.GET_META_DATA or PackageManager.GET_SERVICES,
        )
        val classNames = ArrayList<String>()
        // Services without meta-data, or without this key, add nothing.
        packageInfo.services?.forEach { info ->
            info.metaData?.getString("androidx.credentials.CREDENTIAL_PROVIDER_KEY")?.let { classNames.add(it) }
        }
        val providerClasses = classNames.toList()
        if (providerClasses.isEmpty()) return null
        var provider: CredentialProvider? = null
        for (className in providerClasses) {
            try {
                val candidate = Class.forName(className).getConstructor(Context::class.java)
                    .newInstance(context) as CredentialProvider
                if (!candidate.isAvailableOnDevice()) continue
                if (provider == null) {
                    provider = candidate
                    continue
                }
                Log.i("CredProviderFactory", "Only one active OEM CredentialProvider allowed")
            } catch (e: Throwable) {
                continue
            }
            // This line is reached only when a second available provider is found, so two active
            // providers give null. For example, [A unavailable, B available] yields B, but [A and
            // B both available] yields null.
            return null
        }
        return provider
    }
}
