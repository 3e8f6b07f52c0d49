package app.tts2;

import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import compose.ComposeStates;
import intrinsics.CoroutineIntrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.modifier.Modifier2;

/** Members of WebViewLayoutAction that nothing in the app calls (no code builds a WebViewLayoutAction with the
 * variant-1 constructor); moved out unchanged: they need a WebView composable's internals under obfuscated names
 * (nz.l, g1.o_2, compose.ComposeStates.changedFlags, intrinsics.CoroutineIntrinsics.webView, app.modifier.Modifier2),
 * which exist nowhere. */
final class WebViewLayoutActionPending {
  private final int variant;
  private final nz.l primary;
  private final Function1 callback;
  private final FrameLayout.LayoutParams secondary;
  private final Modifier2 tertiary;
  private final Function1 onAction;
  private final Function1 onDismiss;
  private final WebViewClient fallback;
  private final WebChromeClient extra;
  /**
   * Variant 1 puts layout params in secondary and the modifier in tertiary. fallback holds the
   * WebViewClient and extra the WebChromeClient.
   */
  public WebViewLayoutActionPending(nz.l primary, Function1 callback, FrameLayout.LayoutParams secondary, Modifier2 tertiary, Function1 onAction, Function1 onDismiss, WebViewClient fallback, WebChromeClient extra, int defaultsMask) {
    this.variant = 1;
    this.primary = primary;
    this.callback = callback;
    this.secondary = secondary;
    this.tertiary = tertiary;
    this.onAction = onAction;
    this.onDismiss = onDismiss;
    this.fallback = fallback;
    this.extra = extra;
  }

  public final Object invoke(Object p1, Object p2) {
    switch (variant) {
      // Any variant other than 0 comes here. The constructors only ever set 0 or 1.
      default: {
        nz.l state = (nz.l) primary;
        FrameLayout.LayoutParams factory = (FrameLayout.LayoutParams) secondary;
        Modifier2 modifier = (Modifier2) tertiary;
        WebViewClient fallback = (WebViewClient) this.fallback;
        WebChromeClient chromeClient = (WebChromeClient) extra;
        g1.o_2 composer = (g1.o_2) p1;
        Integer integer = (Integer) p2;
        // getClass on the boxed Integer throws NullPointerException at once when p2 is null.
        integer.getClass();
        int i = ComposeStates.changedFlags(3073);
        CoroutineIntrinsics.webView(state, callback, factory, modifier, onAction, onDismiss, fallback, chromeClient, composer, i);
        return Unit.INSTANCE;
      }
    }
  }
}
