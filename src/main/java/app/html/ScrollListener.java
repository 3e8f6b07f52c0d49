/*
 * Scroll listener that does not look at the offsets it receives. On every scroll change it asks
 * the view model to update the progression from the stored orientation and layout direction, then
 * calls onScroll.
 */
package app.html;

import android.view.View;

import androidx.compose.foundation.gestures.Orientation;

import display.LayoutDirection;

import kotlin.jvm.functions.Function0;

public final class ScrollListener implements View.OnScrollChangeListener {
  public final ReaderViewModel viewModel;
  public final Orientation uiState;
  public final LayoutDirection scrollState;
  public final Function0 onScroll;

  public ScrollListener(ReaderViewModel viewModel, Orientation uiState, LayoutDirection scrollState, Function0 onScroll) {
    this.viewModel = viewModel;
    this.uiState = uiState;
    this.scrollState = scrollState;
    this.onScroll = onScroll;
  }

  @Override
  public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
    // Runs before onScroll, so the callback only starts after this update call returns.
    viewModel.updateProgression(uiState, scrollState);
    onScroll.invoke();
  }
}
