/*
 * Holds the editing context of one text field. On dispatchUpdate it runs a batch of edit commands
 * through the host's edit holder, then hands the resulting SelectionState to onUpdate. The
 * dispatch path reads only host and onUpdate; the other fields are stored as given, except
 * emptyHandler, which is always ConflictType.DEFAULT_PARAMS.
 */
package app.compose;

import app.callbacks.ConflictOwner;

import app.callbacks.FloatHolder;

import app.holder.MultiHolder;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

import stdcollections.ListUtils;

import androidx.compose.ui.text.input.FinishComposingTextCommand;

import textinput.InputConfig;

import textinput.SelectionState;

/**
 * 提交处理器，负责将文本编辑命令提交给编辑处理器并触发状态回调。
 */
public final class ListUpdateDispatcher {

    public final PlaceholderSpan host;
    public final ConflictOwner provider;
    /** 当前状态 */
    public final SelectionState state;
    /** 是否为单行输入模式 */
    public final boolean singleLine;
    /** 是否为只读模式 */
    public final boolean readOnly;
    public final FloatHolder options;
    public final InputConfig range;
    public final TextScrollState scroll;
    public final CursorState cursorState;
    /** 取自 ConflictType 的默认值 */
    public final InsertParams emptyHandler;
    /** 状态变更回调 */
    public final Function1 onUpdate;
    /** 最大行数限制 */
    public final int maxLines;

    public ListUpdateDispatcher(
            PlaceholderSpan host,
            ConflictOwner provider,
            SelectionState state,
            boolean singleLine,
            boolean readOnly,
            FloatHolder options,
            InputConfig range,
            TextScrollState scroll,
            CursorState cursorState,
            Function1 onUpdate,
            int maxLines
    ) {
        // Read from ConflictType instead of being taken as a parameter, so every dispatcher starts
        // with the same InsertParams.
        InsertParams defaultParams = ConflictType.DEFAULT_PARAMS;
        this.host = host;
        this.provider = provider;
        this.state = state;
        this.singleLine = singleLine;
        this.readOnly = readOnly;
        this.options = options;
        this.range = range;
        this.scroll = scroll;
        this.cursorState = cursorState;
        this.emptyHandler = defaultParams;
        this.onUpdate = onUpdate;
        this.maxLines = maxLines;
    }

    /**
     * 批量分发输入命令。
     * <p>
     * 将 FinishComposingTextCommand 添加到命令列表首位，交由编辑处理器
     * 统一处理后通过 onUpdate 回调通知状态变更。
     * </p>
     */
    public final void dispatchUpdate(List list) {
        MultiHolder h = this.host.editHolder;
        ArrayList mutable = ListUtils.toArrayList(list);
        // Placed at index 0 so the composing text is finished before any of the caller's commands
        // are applied. An empty input list still produces a one-command batch.
        mutable.add(0, new FinishComposingTextCommand());
        SelectionState updatedState = h.applyEditCommands(mutable);
        // The callback receives the state returned by applyEditCommands, only after the whole
        // batch has been applied.
        this.onUpdate.invoke(updatedState);
    }
}
