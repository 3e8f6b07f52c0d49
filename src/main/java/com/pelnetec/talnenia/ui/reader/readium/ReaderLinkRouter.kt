/*
 * Sends link actions to the owner after casting it according to kind. A kind of 0 casts it to
 * FixedPageView, and any other value casts it to ScrollReaderNavigator, so an owner of the other
 * type throws ClassCastException. Both navigateTo and handleUrl branch on kind in the same way.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.os.Trace
import linking.LinkCallback
import navigation.NavigationTarget
import reader.PerfExperimentMode

// kind 0：固定版式页面；其他：滚动阅读器
class ReaderLinkRouter(
    private val owner: ReaderLinkHost,
    private val kind: Int,
) {
  fun navigateTo(
      url: q00.s,
      callback: LinkCallback,
  ) {
    if (kind == 0) {
      val fixedPage = owner as FixedPageView
      // The first manifest entry whose converted v() equals url.v() is opened; if no entry
      // matches, nothing happens.
      val target = fixedPage.manifest.d.firstOrNull { i00.s.e(it, null, 3).v() == url.v() }
      if (target != null) {
        fixedPage.navigateToHref(target, true)
      }
      return
    }
    (owner as ScrollReaderNavigator).runNavigation(NavigationTarget(url, null, 29))
  }

  fun onSkip(
      href: q00.s,
      callback: LinkCallback,
  ) {}

  private fun reset(
      href: q00.s,
      callback: LinkCallback,
  ) {}

  private fun dismiss(
      href: q00.s,
      callback: LinkCallback,
  ) {}

  fun handleUrl(
      url: q00.a_2,
      callback: LinkCallback,
  ) {
    if (kind == 0) {
      (owner as FixedPageView).scrollEventsMutable.a(url.toString())
      return
    }
    val host = owner as ScrollReaderNavigator
    val raw = url.toString()
    if (host.perfExperimentMode == PerfExperimentMode.SKIP_APP_LINK_HANDLING) return
    if (raw.startsWith("wdprobe://", ignoreCase = true)) {
      Trace.beginSection("wd_probe_handle")
      try {
        host.handleWebUrl(raw)
      } finally {
        Trace.endSection()
      }
      return
    }
    host.handleWebUrl(raw)
  }
}
