/*
 * Stores a panel's arguments in generic fields and, when invoked with a composer and an integer,
 * forwards them to TtsPanelContent. invoke casts each field back to its concrete type, so a field
 * holding the wrong type fails only when invoke runs.
 */
package app.tts2;

import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.compose.runtime.Composer;
import app.runtime.ComposeStates;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * One class that serves two composable call sites (the variant-1 one is in WebViewLayoutActionPending). The constructor used fixes the variant, and the
 * variant decides what the shared fields hold and which function invoke calls.
 */
public final class WebViewLayoutAction implements Function2 {
  /**
   * Always 0 from the constructor here; invoke takes the same path for 0 and for any other value.
   */
  public final int variant;

  public final Object primary;
  public final Object secondary;
  public final Object tertiary;

  public final Function1 callback;

  public final Object extra;

  public final Function1 onAction;
  public final Function1 onDismiss;
  public final Object fallback;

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
   * p1 must be a Composer and p2 a non-null Integer, or the casts and check below throw.
   */
  @Override public final Object invoke(Object p1, Object p2) {
    switch (variant) {
      case 0:
      default: {
        TtsPanelSection section = (TtsPanelSection) primary;
        TtsPlayerUiState state = (TtsPlayerUiState) secondary;
        PlayerPalette palette = (PlayerPalette) tertiary;
        Function0 onSwitchBuiltIn = (Function0) extra;
        // This local shadows the field of the same name; callback, onAction and onDismiss are read
        // straight from their fields.
        Function1 fallback = (Function1) this.fallback;
        Composer composer = (Composer) p1;
        Integer integer = (Integer) p2;
        // getClass throws NullPointerException when p2 is null; the integer's value is not
        // otherwise used.
        integer.getClass();
        int changedFlags = ComposeStates.updateChangedFlags(1);
        // The eight stored values come first in TtsPanelContent's parameter order, then the
        // composer and flags.
        TtsPanelUiKt.TtsPanelContent(section, state, palette, callback, onSwitchBuiltIn, onAction, onDismiss, fallback, composer, changedFlags);
        return Unit.INSTANCE;
      }
    }
  }
}
