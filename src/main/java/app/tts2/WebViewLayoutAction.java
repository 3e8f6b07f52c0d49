package app.tts2;

import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import compose.ComposeStates;
import intrinsics.CoroutineIntrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import app.modifier.Modifier2;

/**
 * One class that serves two composable call sites. The constructor used fixes the variant, and the
 * variant decides what the shared fields hold and which function invoke calls.
 */
public final class WebViewLayoutAction implements Function2 {
  public final int variant;

  public final Object primary;
  public final Object secondary;
  public final Object tertiary;

  public final Function1 callback;

  public final Object extra;

  public final Function1 onAction;
  public final Function1 onDismiss;
  public final Object fallback;

  /**
   * Variant 0 puts the panel section, UI state and palette in the first three fields. extra holds
   * a Function0 and fallback a Function1.
   */
  public WebViewLayoutAction(TtsPanelSection primary, TtsPlayerUiState secondary, PlayerPalette tertiary, Function1 callback, Function0 extra, Function1 onAction, Function1 onDismiss, Function1 fallback, int defaultsMask) {
    this.variant = 0;
    this.primary = primary;
    this.secondary = secondary;
    this.tertiary = tertiary;
    this.callback = callback;
    this.extra = extra;
    this.onAction = onAction;
    this.onDismiss = onDismiss;
    this.fallback = fallback;
  }

  /**
   * Variant 1 puts layout params in secondary and the modifier in tertiary. fallback holds the
   * WebViewClient and extra the WebChromeClient.
   */
  public WebViewLayoutAction(nz.l primary, Function1 callback, FrameLayout.LayoutParams secondary, Modifier2 tertiary, Function1 onAction, Function1 onDismiss, WebViewClient fallback, WebChromeClient extra, int defaultsMask) {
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

  @Override public final Object invoke(Object p1, Object p2) {
    switch (variant) {
      case 0: {
        TtsPanelSection section = (TtsPanelSection) primary;
        TtsPlayerUiState state = (TtsPlayerUiState) secondary;
        PlayerPalette palette = (PlayerPalette) tertiary;
        Function0 onSwitchBuiltIn = (Function0) extra;
        Function1 fallback = (Function1) this.fallback;
        g1.o_2 composer = (g1.o_2) p1;
        Integer integer = (Integer) p2;
        // getClass on the boxed Integer throws NullPointerException at once when p2 is null.
        integer.getClass();
        int i = ComposeStates.changedFlags(1);
        TtsPanelUi.TtsPanelContent(section, state, palette, callback, onSwitchBuiltIn, onAction, onDismiss, fallback, composer, i);
        return Unit.INSTANCE;
      }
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
