/*
 * Packs many small no-argument actions into one Function0, with the int given at construction
 * picking the branch invoke runs. Branches return fixed screen key strings, return Unit after
 * doing nothing or only reading a constant, post an event, produce a random id, or throw.
 */
package app.sync;

import app.event.Flag;
import com.pelnetec.talnenia.ui.shelf.FolderBookListActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.UUID;

/**
 * Shared {@link Function0} whose body is selected by {@link #$switchingField}.
 */
public final class ShelfAction implements Function0 {
    /**
     * Fixed for the object's life, so an instance always runs the same branch.
     */
    public final int $switchingField;

    public ShelfAction(int switchingField) {
        this.$switchingField = switchingField;
    }

    @Override
    public final Object invoke() {
        // Selectors without a case here, negatives included, throw after the switch.
        switch ($switchingField) {
            // Selectors 2 and 3 throw IllegalStateException naming the composition local that is
            // absent.
            case 2:
                throw new IllegalStateException("CompositionLocal LocalLifecycleOwner not present");
            case 3:
                throw new IllegalStateException("CompositionLocal LocalSavedStateRegistryOwner not present");
            case 4:
                return "screen.shelf.select_all";
            case 5:
                return "screen.shelf.edit";
            case 6:
                return "screen.shelf.search";
            case 7:
                return "screen.shelf.tabs";
            case 8:
                return Unit.INSTANCE;
            case 9:
                return "screen.shelf.onboarding.root";
            case 10:
                return "screen.shelf.onboarding.done";
            case 11:
                return "screen.shelf.folder.manage_group";
            case 12:
                return "screen.shelf.folder.select";
            case 13:
                {
                    // Reads the constant and discards it; cases 13 to 15 always return Unit.
                    int type = FolderBookListActivity.DEFAULT_TYPE;
                    return Unit.INSTANCE;
                }
            case 14:
                {
                    int type = FolderBookListActivity.DEFAULT_TYPE;
                    return Unit.INSTANCE;
                }
            case 15:
                {
                    int type = FolderBookListActivity.DEFAULT_TYPE;
                    return Unit.INSTANCE;
                }
            case 16:
                // Posts a Flag built with true to the default EventBus, so subscribers registered
                // there for Flag receive it, then returns Unit.
                org.greenrobot.eventbus.EventBus.getDefault().post(new Flag(true));
                return Unit.INSTANCE;
            case 17:
                return Unit.INSTANCE;
            case 18:
                return "screen.shelf.book_list.content";
            case 19:
                // Unlike the other branches, each call gives a new value: two invokes of selector
                // 19 return two different UUID strings.
                return UUID.randomUUID().toString();
            case 20:
                return Unit.INSTANCE;
        }
        // Cases 0, 1, 21 to 28 and the default are in ShelfActionPending.java; no caller builds them.
        throw new IllegalArgumentException("ShelfAction " + $switchingField);
    }
}
