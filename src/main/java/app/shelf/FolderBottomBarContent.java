/*
 * Builds the Compose content for the bottom of a folder's book list from the state held by one
 * FolderBookListActivity. The variant fixed at construction picks the content: 0 draws
 * ShelfComposables.GroupActionBar from the activity's enabledState and exitSelectionPending, and
 * any other value draws ShelfComposables.ActionSheet from selectedCountState. The callbacks handed
 * to these composables are FolderActivityAction and ShelfActionHandler objects bound to the same
 * activity, each read back through the composer's M call and built anew only under the test below.
 * invoke always returns Unit.
 */
package app.shelf;

import com.pelnetec.talnenia.ui.shelf.FolderBookListActivity;
import androidx.compose.runtime.State;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import app.shelf2.ShelfItemAction;

public final class FolderBottomBarContent implements Function2 {
    /**
     * 0 selects the group action bar; every other value selects the action sheet.
     */
    public final int variant;
    public final FolderBookListActivity activity;

    public FolderBottomBarContent(FolderBookListActivity folderBookListActivity, int variant) {
        this.variant = variant;
        this.activity = folderBookListActivity;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Unit unit = Unit.INSTANCE;
        // Marker compared with each value M returns; when M returns it, a callback is built and
        // handed to j0.
        g1.f_2 empty = g1.n_2.a;
        FolderBookListActivity folderBookListActivity = this.activity;
        switch (this.variant) {
            case 0:
                g1.o_2 composer = (g1.o_2) obj;
                int changedFlags = ((Integer) obj2).intValue();
                int defaultType = FolderBookListActivity.DEFAULT_TYPE;
                g1.t_2 composerImpl = (g1.t_2) composer;
                // For example, flags of 2 give P the arguments 0 and false, and flags of 3 give 1
                // and true; when P returns false, S runs instead and no bar is built.
                if (composerImpl.P(changedFlags & 1, (changedFlags & 3) != 2)) {
                    // Both flags are read once per pass, through getValue on the State objects
                    // that g1.i_2.o returns for the activity's fields.
                    State enabledState = g1.i_2.o(folderBookListActivity.enabledState, composerImpl);
                    State exitSelectionState = g1.i_2.o(folderBookListActivity.exitSelectionPending, composerImpl);
                    boolean enabled = ((Boolean) enabledState.getValue()).booleanValue();
                    boolean exitSelectionPending = ((Boolean) exitSelectionState.getValue()).booleanValue();
                    boolean activityChanged = composerImpl.i(folderBookListActivity);
                    Object cachedDelete = composerImpl.M();
                    // A callback is rebuilt when i reports a change for the activity or M returned
                    // the marker; otherwise the object M returned is reused. The same test guards
                    // each of the four callbacks in this branch.
                    if (activityChanged || cachedDelete == empty) {
                        // FolderActivityAction variant 2 becomes onDelete; variants 3 and 4 below
                        // become onEdit and the select-all callback.
                        cachedDelete = new FolderActivityAction(folderBookListActivity, 2);
                        composerImpl.j0(cachedDelete);
                    }
                    Function0 onDelete = (Function0) cachedDelete;
                    boolean activityChanged2 = composerImpl.i(folderBookListActivity);
                    Object cachedToggle = composerImpl.M();
                    if (activityChanged2 || cachedToggle == empty) {
                        // ShelfActionHandler variant 0 takes one argument, as a Function1, and is
                        // passed as toggleOptionPanelVisibility.
                        cachedToggle = new ShelfActionHandler(folderBookListActivity, 0);
                        composerImpl.j0(cachedToggle);
                    }
                    Function1 toggleOptionPanelVisibility = (Function1) cachedToggle;
                    boolean activityChanged3 = composerImpl.i(folderBookListActivity);
                    Object cachedEdit = composerImpl.M();
                    if (activityChanged3 || cachedEdit == empty) {
                        cachedEdit = new FolderActivityAction(folderBookListActivity, 3);
                        composerImpl.j0(cachedEdit);
                    }
                    Function0 onEdit = (Function0) cachedEdit;
                    boolean activityChanged4 = composerImpl.i(folderBookListActivity);
                    Object cachedSelectAll = composerImpl.M();
                    if (activityChanged4 || cachedSelectAll == empty) {
                        cachedSelectAll = new FolderActivityAction(folderBookListActivity, 4);
                        composerImpl.j0(cachedSelectAll);
                    }
                    // enabled and exitSelectionPending fill GroupActionBar's first two boolean
                    // parameters; no Modifier is passed and the flags are 0.
                    ShelfComposables.GroupActionBar(enabled, exitSelectionPending, onDelete, toggleOptionPanelVisibility, onEdit, (Function0) cachedSelectAll, null, composerImpl, 0);
                } else {
                    composerImpl.S();
                }
                return unit;
            default:
                g1.o_2 sheetComposer = (g1.o_2) obj;
                int sheetChangedFlags = ((Integer) obj2).intValue();
                int sheetDefaultType = FolderBookListActivity.DEFAULT_TYPE;
                g1.t_2 sheetComposerImpl = (g1.t_2) sheetComposer;
                if (sheetComposerImpl.P(sheetChangedFlags & 1, (sheetChangedFlags & 3) != 2)) {
                    State selectedCountState = g1.i_2.o(folderBookListActivity.selectedCountState, sheetComposerImpl);
                    // With a category id only REMOVE_FROM_SHELF is offered; without one the sheet
                    // lists REMOVE_FROM_SHELF, REMOVE_FROM_GROUP and MOVE_TO_FOLDER, in that
                    // order.
                    List actions = folderBookListActivity.hasCategoryId() ? iy.d_2.y(ShelfItemAction.REMOVE_FROM_SHELF) : iy.d_2.z(new ShelfItemAction[]{ShelfItemAction.REMOVE_FROM_SHELF, ShelfItemAction.REMOVE_FROM_GROUP, ShelfItemAction.MOVE_TO_FOLDER});
                    if (actions.isEmpty()) {
                        return unit;
                    }
                    // For example, a selected count of 0 gives false and a count of 3 gives true.
                    boolean hasSelection = ((Number) selectedCountState.getValue()).intValue() > 0;
                    boolean activityChanged5 = sheetComposerImpl.i(folderBookListActivity);
                    Object cachedAction = sheetComposerImpl.M();
                    if (activityChanged5 || cachedAction == empty) {
                        // ShelfActionHandler variant 1 is the one-argument handler that
                        // ActionSheet receives as onAction.
                        cachedAction = new ShelfActionHandler(folderBookListActivity, 1);
                        sheetComposerImpl.j0(cachedAction);
                    }
                    Function1 onAction = (Function1) cachedAction;
                    // Unlike the handlers, the test id mapper is checked only against the marker,
                    // since FolderDetailTestIdMapper.INSTANCE does not depend on the activity.
                    Object cachedTestIdMapper = sheetComposerImpl.M();
                    if (cachedTestIdMapper == empty) {
                        cachedTestIdMapper = FolderDetailTestIdMapper.INSTANCE;
                        sheetComposerImpl.j0(cachedTestIdMapper);
                    }
                    ShelfComposables.ActionSheet(actions, hasSelection, onAction, "screen.shelf.folder.edit_bottom_bar", (Function1) cachedTestIdMapper, null, sheetComposerImpl, 27648);
                } else {
                    sheetComposerImpl.S();
                }
                return unit;
        }
    }
}
