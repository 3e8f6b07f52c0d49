/*
 * Suspend lambda that, when run, binds four state setters to the reader web view held by a
 * WebViewState and passes them on to InsertParams. create copies the eight captured values into a
 * fresh instance, and invoke runs that copy with Unit. invokeSuspend has no suspension point and
 * returns Unit in one pass.
 */
package app.html;

import app.dispatch.TaggedHolder;
import app.holder.AppStateHolder;
import app.layout.Locator;
import app.progress.ReaderWebView;
import app.progress.WebViewState;
import app.result.Results;

import compose.ComposeContext;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import reader.InsertParams;

import selection.StateSetter;
import selection.StateSetterPair;

import kotlinx.coroutines.CoroutineScope;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

/**
 * A coroutine that, once the web view is available, builds an {@link AppStateHolder}
 * from the given states and parameters and passes it with the web view to {@link InsertParams}.
 */
public final class ViewportCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

  /**
   * Read on each run; the web view inside may still be null when the coroutine starts.
   */
  public final WebViewState stateHolder;
  public final ComposeContext detailState;
  public final long id;
  public final ComposeContext layout;
  public final Locator locator;
  public final TaggedHolder navigator;
  public final ComposeContext fontState;
  public final ComposeContext scrollState;

  public ViewportCoroutine(WebViewState stateHolder, ComposeContext detailState,
                    long id, ComposeContext layout, Locator locator,
                    TaggedHolder navigator, ComposeContext fontState,
                    ComposeContext scrollState, Continuation continuation) {
    super(2, continuation);
    this.stateHolder = stateHolder;
    this.detailState = detailState;
    this.id = id;
    this.layout = layout;
    this.locator = locator;
    this.navigator = navigator;
    this.fontState = fontState;
    this.scrollState = scrollState;
  }

  @Override
    public Continuation create(Object value, Continuation completion) {
    // The value argument is ignored; only the captured fields and the new completion are carried
    // over.
    return new ViewportCoroutine(this.stateHolder, this.detailState, this.id, this.layout, this.locator, this.navigator, this.fontState, this.scrollState, completion);
  }

  @Override
    public Object invoke(Object p1, Object p2) {
    return ((ViewportCoroutine) create((CoroutineScope) p1,
            (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
  }

  @Override
    public Object invokeSuspend(Object value) {
    CoroutineSingletons suspendedState = CoroutineSingletons.COROUTINE_SUSPENDED;
    Results.throwOnFailure(value);
    ReaderWebView webView = (ReaderWebView) this.stateHolder.getWebView();
    // If the state holds no web view yet, nothing is built and the run ends.
    if (webView != null) {
      // All four parts get the same web view. The two StateSetter parts differ only in their state
      // and tag: 1 for detailState and 2 for scrollState.
      AppStateHolder stateHolder = new AppStateHolder(
              new StateSetter(webView, this.detailState, 1),
              new com.stripe.android.uicore.image.a_2(
                      webView,
                      this.id,
                      this.layout,
                      this.locator,
                      3
              ),
              new StateSetterPair(
                      webView,
                      this.navigator,
                      this.fontState,
                      1
              ),
              new StateSetter(webView, this.scrollState, 2)
      );
      // The instance is not kept, so whatever InsertParams does happens in its constructor.
      new InsertParams(webView, stateHolder);
    }
    return Unit.INSTANCE;
  }
}
