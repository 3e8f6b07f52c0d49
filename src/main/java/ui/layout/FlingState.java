/*
 * A settled fling state that holds an optional anchor and an observable PositionResult. fling
 * builds a pending AppComponent from initial, offset and size. If no result is stored, it derives
 * one from the anchor, or from the first child that is also active, falling back to one built from
 * offset and initial. It returns a TtsConfig carrying the pending value, the given anchor and that
 * result. resolveResult uses the same anchor lookup but stores what it finds.
 */
package ui.layout;

import components.EventPropertyBuilder;
import geometry.PositionResult;
import geometry.RangeMath;
import lists.ChildList;
import app.core3.AppComponent;
import runtime.ComposeStates;
import androidx.compose.runtime.MutableState;

public final class FlingState extends FlingStateBase {
    /**
     * Filled at construction or by the first withAnchor call that finds it null; later calls never
     * replace it.
     */
    public ShelfWriteBlock anchor;
    /**
     * Compose mutable state, so readers of currentResult observe setResult and resolveResult
     * updates.
     */
    public final MutableState resultState;

    public FlingState(ShelfWriteBlock anchor, PositionResult positionResult) {
        this.anchor = anchor;
        this.resultState = ComposeStates.mutableStateOf(positionResult);
    }

    @Override // ui.layout.FlingStateBase
    public final FlingStateBase fling(DownloadTaskInfo downloadTaskInfo, ShelfWriteBlock shelfWriteBlock, long initial, long offset, long size) {
        // The pending value is built before any lookup and then prepared, so prepare always runs
        // on the same object handed to TtsConfig.
        AppComponent pending = new AppComponent(initial, RangeMath.of(offset, size), size);
        PositionResult currentResult = currentResult();
        // A stored result passes through unchanged; the anchor search runs only when none is
        // stored.
        if (currentResult == null) {
            ShelfWriteBlock currentAnchor = this.anchor;
            if (currentAnchor == null) {
                LayoutNodeInfo layoutNodeInfo = null;
                ChildList childList = downloadTaskInfo.children;
                int i = 0;
                int count = childList.size();
                // Picks the first child in list order that is also active; if none is, the anchor
                // stays null and resolve receives null.
                while (true) {
                    if (i >= count) {
                        break;
                    }
                    LayoutNodeInfo candidate = (LayoutNodeInfo) childList.get(i);
                    if (downloadTaskInfo.activeChildren.contains(candidate)) {
                        layoutNodeInfo = candidate;
                        break;
                    }
                    i++;
                }
                if (layoutNodeInfo != null) {
                    currentAnchor = layoutNodeInfo.anchor;
                }
            }
            PositionResult resolved = ResultHelper.resolve(downloadTaskInfo, currentAnchor);
            // Example: with nothing resolved, the result comes from offset and initial; unlike
            // resolveResult, this fallback is not written to resultState.
            currentResult = resolved == null ? EventPropertyBuilder.create(offset, initial) : resolved;
        }
        ResultHelper.prepare(pending, initial, offset, size, true);
        return new TtsConfig(pending, shelfWriteBlock, currentResult);
    }

    @Override // ui.layout.FlingStateBase
    public final PositionResult currentResult() {
        return (PositionResult) this.resultState.getValue();
    }

    @Override // ui.layout.FlingStateBase
    public final boolean isSettled() {
        // This state never animates: it is always settled, has no pending animation, and moves on
        // to EmptyFlingState.
        return true;
    }

    @Override // ui.layout.FlingStateBase
    public final AppComponent pendingAnimation() {
        return null;
    }

    @Override // ui.layout.FlingStateBase
    public final FlingStateBase nextState() {
        return EmptyFlingState.INSTANCE;
    }

    @Override // ui.layout.FlingStateBase
    public final void setResult(PositionResult positionResult) {
        this.resultState.setValue(positionResult);
    }

    @Override // ui.layout.FlingStateBase
    public final FlingStateBase withAnchor(ShelfWriteBlock shelfWriteBlock) {
        // First anchor wins; a call while one is already set returns this without changing it.
        if (this.anchor == null) {
            this.anchor = shelfWriteBlock;
        }
        return this;
    }

    @Override // ui.layout.FlingStateBase
    public final PositionResult resolveResult(DownloadTaskInfo downloadTaskInfo) {
        PositionResult currentResult = currentResult();
        if (currentResult != null) {
            return currentResult;
        }
        // Repeats the null test from above, so the search below runs whenever no result is stored.
        if (currentResult() == null) {
            ShelfWriteBlock shelfWriteBlock = this.anchor;
            if (shelfWriteBlock == null) {
                LayoutNodeInfo layoutNodeInfo = null;
                ChildList childList = downloadTaskInfo.children;
                int i = 0;
                int count = childList.size();
                while (true) {
                    if (i >= count) {
                        break;
                    }
                    LayoutNodeInfo candidate = (LayoutNodeInfo) childList.get(i);
                    if (downloadTaskInfo.activeChildren.contains(candidate)) {
                        layoutNodeInfo = candidate;
                        break;
                    }
                    i++;
                }
                if (layoutNodeInfo != null) {
                    shelfWriteBlock = layoutNodeInfo.anchor;
                }
            }
            PositionResult resolved = ResultHelper.resolve(downloadTaskInfo, shelfWriteBlock);
            // Stores only a non-null resolution; when nothing resolves, null is returned and the
            // next call searches again.
            if (resolved != null) {
                this.resultState.setValue(resolved);
            }
        }
        return currentResult();
    }
}
