/*
 * Composable content lambda for the reader. invoke takes the Composer as its first argument and
 * renders the reader web view through ReaderUtils.RenderReaderWebView. It passes the eighteen
 * values captured at construction in field order, followed by the composer and a changed-flags
 * mask. Nothing is stored between calls, so each recomposition renders from the same captured
 * values.
 */
package app.html;

import android.view.ActionMode;

import androidx.compose.foundation.gestures.Orientation;
import app.dispatch.TaggedHolder;
import app.dispatch5.QueueRecordFactory;
import app.collections.SealedMap;
import app.layout.AbsolutePaddingValues;
import app.util7.ReaderUtils;

import com.pelnetec.talnenia.ui.reader.readium.ReadiumView;

import pages.PageReference;

import display.LayoutDirection;

import androidx.compose.runtime.Composer;
import compose.ComposeStates;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ViewportCallback implements Function2 {
  public final ReaderViewModel viewModel;
  public final PageReference resource;
  public final ReadiumView publication;
  public final long userPrefs;
  public final AbsolutePaddingValues baseUrl;
  public final boolean isLoading;
  public final Orientation layoutState;
  public final LayoutDirection scrollState;
  public final QueueRecordFactory progress;
  public final TaggedHolder navigator;
  public final SealedMap listener;
  public final ActionMode.Callback actionCallback;
  public final Function1 onAction;
  public final Function1 onSelect;
  public final Function2 onSubmit;
  public final Function1 onDismiss;
  public final Function0 onShow;
  public final Function0 onHide;

  /**
   * Each argument is stored in the field of the same position, which is also the order
   * RenderReaderWebView receives them in.
   */
  public ViewportCallback(ReaderViewModel viewModel, PageReference resource,
                          ReadiumView publication, long userPrefs, AbsolutePaddingValues baseUrl,
                          boolean isLoading, Orientation layoutState,
                          LayoutDirection scrollState, QueueRecordFactory progress,
                          TaggedHolder navigator, SealedMap listener,
                          ActionMode.Callback actionCallback, Function1 onAction,
                          Function1 onSelect, Function2 onSubmit,
                          Function1 onDismiss, Function0 onShow,
                          Function0 onHide, int i1) {
    this.viewModel = viewModel;
    this.resource = resource;
    this.publication = publication;
    this.userPrefs = userPrefs;
    this.baseUrl = baseUrl;
    this.isLoading = isLoading;
    this.layoutState = layoutState;
    this.scrollState = scrollState;
    this.progress = progress;
    this.navigator = navigator;
    this.listener = listener;
    this.actionCallback = actionCallback;
    this.onAction = onAction;
    this.onSelect = onSelect;
    this.onSubmit = onSubmit;
    this.onDismiss = onDismiss;
    this.onShow = onShow;
    this.onHide = onHide;
  }

  @Override
  public Object invoke(Object p0, Object p1) {
        // The cast throws ClassCastException if the first argument is not a Composer.
        Composer composer = (Composer) p0;
        // The mask comes from a fixed constant rather than from the caller, so every call passes
        // the same flags to the renderer.
        final int changed = ComposeStates.updateChangedFlags(1207960065);
        // Arguments are matched purely by position, and several share a type, such as three
        // Function1 and two Function0 callbacks that would still compile if swapped. A new value
        // must therefore go into the same slot here, in the constructor and in the fields.
        ReaderUtils.RenderReaderWebView(
                this.viewModel,
                this.resource,
                this.publication,
                this.userPrefs,
                this.baseUrl,
                this.isLoading,
                this.layoutState,
                this.scrollState,
                this.progress,
                this.navigator,
                this.listener,
                this.actionCallback,
                this.onAction,
                this.onSelect,
                this.onSubmit,
                this.onDismiss,
                this.onShow,
                this.onHide,
                composer,
                changed);
        return Unit.INSTANCE;
    }
}
