/*
 * Maps each MoveDialogResult ordinal to case 1, 2 or 3 in declared order; a constant that raises
 * NoSuchFieldError at run time keeps slot 0.
 */
package app.shelf2;

public abstract class MoveResultSwitch {

    public static final int[] $SwitchMap$app$shelf2$MoveDialogResult;

    static {
        int[] mapping = new int[MoveDialogResult.values().length];
        try {
            mapping[MoveDialogResult.CONFIRMED_MOVE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[MoveDialogResult.CONFIRMED_REMOVE_FROM_CURRENT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[MoveDialogResult.CANCELED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$shelf2$MoveDialogResult = mapping;
    }
}
