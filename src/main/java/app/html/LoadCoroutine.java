/*
 * Suspend lambda with two modes chosen by state, each wiring up the reader when a coroutine runs
 * it. Mode 0 takes the web view from a WebViewState. When a ReaderHolder is present in flowState,
 * it installs a MultiHolder that pairs a DocumentLoadedAction with a DrmActionTask as that
 * holder's content. Mode 1 needs a ReaderState in flowState and a progression source in the view
 * model; it then collects a flow built over the view model into the coroutine scope through a
 * PendingGoHandler. Neither branch suspends, and both finish with Unit in one pass.
 */
package app.html;

import androidx.compose.foundation.gestures.Orientation;
import app.holder.MultiHolder;
import app.progress.ProgressionSource;
import app.progress.WebViewState;
import app.progress.ReaderWebView;
import app.result.Results;
import app.util9.TaskDispatcher;

import drm.DrmActionTask;

import com.pelnetec.talnenia.ui.reader.readium.ReaderFlowOperator;

import compose.ComposeContext;
import compose.ComposeStates;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import reader.ReaderHolder;
import reader.ReaderState;

import display.Density;
import display.LayoutDirection;

import kotlinx.coroutines.CoroutineScope;

import flows.FlowOps;
import flows.ReaderFlow;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class LoadCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Set to 0 by the first constructor and 1 by the second. create, invoke and invokeSuspend all
     * branch on it, and create keeps it by calling the matching constructor.
     */
    public final int state;

    /**
     * In mode 0 this is the WebViewState given to the constructor. In mode 1 it is the
     * CoroutineScope handed to create, assigned after construction, which is why this field is not
     * final.
     */
    public Object result;
    /**
     * In mode 0 this is the extra Function0 later given to DrmActionTask. In mode 1 it is the
     * Density later given to PendingGoHandler.
     */
    public final Object contextData;

    public final ComposeContext flowState;
    public final ReaderViewModel viewModel;

    /**
     * Passed on as DocumentLoadedAction's ComposeContext in mode 0 and as the first
     * PendingGoHandler argument in mode 1; unlike flowState, its value is not read here.
     */
    public final ComposeContext readerState;

    public final boolean isVisible;

    public final Orientation uiState;

    public final LayoutDirection scrollState;

    public final Function0 onLoaded;

    public LoadCoroutine(WebViewState stateHolder, ComposeContext flowState, ReaderViewModel viewModel, boolean isVisible,
                         Orientation uiState, LayoutDirection scrollState,
                         Function0 onLoaded, ComposeContext readerState, Function0 function0, Continuation continuation) {
        super(2, continuation);
        this.state = 0;
        this.result = stateHolder;
        this.flowState = flowState;
        this.viewModel = viewModel;
        this.isVisible = isVisible;
        this.uiState = uiState;
        this.scrollState = scrollState;
        this.onLoaded = onLoaded;
        this.readerState = readerState;
        this.contextData = function0;
    }

    /**
     * Mode 1 constructor; result stays null here until create stores the scope.
     */
    public LoadCoroutine(ComposeContext flowState, ReaderViewModel viewModel, ComposeContext readerState,
                         boolean isVisible, Orientation uiState, LayoutDirection scrollState,
                         Function0 onLoaded, Density density, Continuation continuation) {
        super(2, continuation);
        this.state = 1;
        this.flowState = flowState;
        this.viewModel = viewModel;
        this.readerState = readerState;
        this.isVisible = isVisible;
        this.uiState = uiState;
        this.scrollState = scrollState;
        this.onLoaded = onLoaded;
        this.contextData = density;
    }

    @Override
    public Continuation create(Object value, Continuation completion) {
        switch (this.state) {
            case 0: {
                WebViewState stateHolder = (WebViewState) this.result;
                // The local called onLoaded is contextData and goes to the last Function0 slot,
                // while the onLoaded field keeps its own slot.
                Function0 onLoaded = (Function0) this.contextData;
                return new LoadCoroutine(stateHolder, this.flowState, this.viewModel, this.isVisible,
                        this.uiState, this.scrollState, this.onLoaded, this.readerState, onLoaded, completion);
            }
            default: {
                Density density = (Density) this.contextData;
                LoadCoroutine loadCoroutine = new LoadCoroutine(this.flowState, this.viewModel,
                        this.readerState, this.isVisible, this.uiState, this.scrollState, this.onLoaded,
                        density, completion);
                // Only mode 1 keeps value, which is the scope the lambda runs in; mode 0 ignores
                // it.
                loadCoroutine.result = value;
                return loadCoroutine;
            }
        }

    }

    @Override
    public Object invoke(Object p1, Object p2) {
        // Both branches build a fresh instance through create and run it with Unit, so each invoke
        // works on its own copy and this instance is left as it was.
        switch (this.state) {
            case 0:
                return ((LoadCoroutine) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((LoadCoroutine) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public Object invokeSuspend(Object value) {
        CoroutineSingletons suspendedState;
        Function0 function0;
        switch (this.state) {
            case 0:
                suspendedState = CoroutineSingletons.COROUTINE_SUSPENDED;
                Results.throwOnFailure(value);
                ReaderWebView webView = (ReaderWebView) ((WebViewState) this.result).getWebView();
                // With no web view yet, nothing is installed and the lambda just returns.
                if (webView != null) {
                    function0 = (Function0) this.contextData;
                    // In this mode flowState holds a ReaderHolder, while mode 1 reads the same
                    // field as a ReaderState.
                    ReaderHolder readerHolder = (ReaderHolder) this.flowState.getValue();
                    if (readerHolder != null) {
                        // Any content set earlier is replaced each time this runs.
                        readerHolder.content = new MultiHolder(
                                17,
                                new DocumentLoadedAction(
                                        this.uiState,
                                        this.readerState,
                                        this.onLoaded,
                                        webView,
                                        this.scrollState,
                                        this.viewModel,
                                        this.isVisible
                                ),
                                new DrmActionTask(
                                        this.viewModel,
                                        this.uiState,
                                        this.scrollState,
                                        function0,
                                        11
                                )
                        );
                    }
                }


                return Unit.INSTANCE;
            default:
                // Set by create from its value argument; it is null if invokeSuspend runs on an
                // instance made directly by the constructor.
                CoroutineScope scope = (CoroutineScope) this.result;
                suspendedState = CoroutineSingletons.COROUTINE_SUSPENDED;
                Results.throwOnFailure(value);
                ReaderState readerState = (ReaderState) this.flowState.getValue();
                if (readerState != null) {
                    Density density = (Density) this.contextData;
                    ProgressionSource progressionSource = (ProgressionSource) this.viewModel.progressionSource.getValue();
                    // Without a progression source no flow is collected, even when a ReaderState
                    // exists.
                    if (progressionSource != null) {
                        ReaderFlow progressFlow = ComposeStates.createFlow(new TaskDispatcher(2,
                                this.viewModel));
                        PendingGoHandler pendingGoHandler = new PendingGoHandler(
                                this.readerState,
                                progressionSource,
                                this.isVisible,
                                this.uiState,
                                this.scrollState,
                                readerState,
                                this.viewModel,
                                this.onLoaded,
                                density,
                                null
                        );
                        // The operator, tag 6, joins progressFlow with pendingGoHandler, and
                        // collectInto ties the collection to the scope taken from create.
                        FlowOps.collectInto(new ReaderFlowOperator(
                                6, progressFlow, pendingGoHandler

                        ), scope);
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
