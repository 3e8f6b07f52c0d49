/*
 * Acts as a BodyContainer over a RoutedLoader. openResource resolves each URL through source and,
 * when shouldTransform accepts the URL string, wraps the resolved resource in a ResourceResponse2.
 * That wrapper shares this container's cache, transformer, logSink, dispatch function and fetcher,
 * and it is recorded for later closing. The instance monitor guards closed and openResources,
 * which openResource and close both change. close runs its work at most once, closing the
 * wrappers, then the cache, then source, and logs cache counters taken before the cache closes.
 */
package com.pelnetec.talnenia.ui.reader.readium

import com.pelnetec.talnenia.drm.DrmDispatchFunction
import com.pelnetec.talnenia.tools.download.MultiTaskRunnable
import container.BodyContainer
import container.ChannelReceiver
import java.lang.ref.WeakReference
import java.util.LinkedHashSet
import kotlin.coroutines.Continuation
import kotlin.jvm.functions.Function2
import app.body.RoutedLoader
import loader.RoutedResource
import direction.Href

/**
 * Container over [source] that hands out cache-backed [ResourceResponse2]s
 * for URLs selected by [shouldTransform] and passes every other resource
 * through unchanged.
 */
class TransformCacheProvider(
  private val source: RoutedLoader,
  private val cache: ByteLruCache,
  private val shouldTransform: (String) -> Boolean,
  private val onCacheEvent: (key: String) -> Unit,
  private val transformer: com.stripe.android.link.ui.inline.k_2,
  private val logSink: (message: String) -> Unit,
  private val fetcher: Function2<String, Continuation<Any?>, Any?>,
) : BodyContainer {

  /** Cache-backed resources handed out by [openResource]; closed together
   *  with this container. */
  private val openResources: MutableSet<ResourceResponse2> = LinkedHashSet()

  /**
   * A single instance shared by every wrapper this container creates.
   */
  private val dispatchFunction: () -> Any? = DrmDispatchFunction(10)

  /**
   * Once true, openResource returns null and close returns immediately.
   */
  private var closed: Boolean = false

  override val resourceNames: Set<String>
    get() = this.source.keys

  override fun openResource(url: Href): ChannelReceiver? = synchronized(this) {
    if (this.closed) return null
    val underlying = this.source.resolve(url) as RoutedResource? ?: return null
    val key = url.toString()
    // Resources passed through unwrapped are not recorded, so close does not close them.
    if (!this.shouldTransform(key)) return underlying
    val resource = ResourceResponse2(
      key,
      MultiTaskRunnable(1, this, key),
      underlying,
      this.cache,
      this.transformer,
      this.logSink,
      this.dispatchFunction,
      this.fetcher,
      WeakRefHandler(WeakReference<TransformCacheProvider>(this), 0),
    )
    this.openResources.add(resource)
    return resource
  }

  override fun close() {
    // Close cache-backed resources outside the monitor.
    val (openResources, source) = synchronized(this) {
      // This return leaves close entirely, so a second call does nothing.
      if (this.closed) return
      this.closed = true
      // The set is copied before it is cleared, and the wrappers are then closed from that copy
      // outside the lock.
      val openResources = this.openResources.toList()
      this.openResources.clear()
      Pair(openResources, this.source)
    }
    for (resource in openResources) {
      resource.close()
    }
    // Taken before close, so the logged counts describe the cache as it was in use.
    val before = this.cache.snapshot()
    this.cache.close()
    this.logSink("event=transform_cache_close entries=" + before.entries + " bytes=" + before.bytes + " hits=" + before.hits + " misses=" + before.misses)
    // source is closed last, after the wrappers built over its resources.
    source.close()
  }
}
