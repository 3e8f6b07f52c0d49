/*
 * Deferred step that runs after a document has loaded and been resized. It logs the view model's
 * resource index, then chains a ScrollReadyCallback onto the reader web view's next layout. Apart
 * from that index, every field is only stored here and forwarded unchanged. The callback receives
 * the same seven values, so a value added here must be added there too.
 */
package app.html;

import app.talnenia.functions.DispatchingFunction0;
import androidx.compose.foundation.gestures.Orientation;
import app.progress.ReaderWebView;

import compose.ComposeContext;

import display.LayoutDirection;

import com.google.android.gms.internal.play_billing.g0_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import timber.log.Timber;

/**
 * Runs once the document has loaded and been resized: logs it, asks the web view
 * for a new layout and sets a {@link ScrollReadyCallback} as its next layout listener.
 */
public final class DocumentLoadedAction implements Function0 {
  public final Orientation uiState;
  public final LayoutDirection scrollState;
  public final ReaderViewModel viewModel;
  public final ReaderWebView view;
  public final Function0 onLayout;
  public final ComposeContext fragmentContext;
  public final boolean isAnimated;

  /**
   * Arguments come in a different order from the fields, and flowState is kept as fragmentContext.
   */
  public DocumentLoadedAction(Orientation uiState, ComposeContext flowState, Function0 onLayout, ReaderWebView view,
      LayoutDirection scrollState, ReaderViewModel viewModel, boolean isAnimated) {
    super();
    this.viewModel = viewModel;
    this.view = view;
    this.isAnimated = isAnimated;
    this.uiState = uiState;
    this.scrollState = scrollState;
    this.onLayout = onLayout;
    this.fragmentContext = flowState;
  }

  @Override
    public Object invoke() {
    Timber.a.a(g0_2.g(this.viewModel.index, "resource ", " onDocumentLoadedAndResized"));
    ScrollReadyCallback scrollReadyCallback = new ScrollReadyCallback(this.uiState, this.fragmentContext,
        this.onLayout, this.view, this.scrollState, this.viewModel, this.isAnimated);
        // requestLayout only schedules a later layout pass rather than laying out at once, so the
        // listener set on the next line is registered before that pass runs.
        this.view.requestLayout();
        this.view.setNextLayoutListener(new DispatchingFunction0(23, this.view, scrollReadyCallback));
        return Unit.INSTANCE;
  }
}
