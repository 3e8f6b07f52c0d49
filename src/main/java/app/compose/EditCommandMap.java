/*
 * Builds, once at class load, a lookup table from each KeyCommand constant's ordinal to a fixed
 * case number from 1 to 49, so a switch over KeyCommand can branch on stable integers. The table
 * is filled in one static block and is published to the public field only after every entry is
 * written. Slots for constants not named here stay 0.
 */
package app.compose;

/**
 * KeyCommand 枚举到 switch 分支序号的映射表。
 */
public abstract class EditCommandMap {
    // no instances

    public static final int[] $SwitchMap$app$compose$KeyCommand;

    static {
        // Sized by the enum's constant count at run time, so every ordinal has a slot. Java
        // zero-fills the array, and 0 matches no case, so a constant left at 0 goes to a switch's
        // default branch.
        int[] is = new int[KeyCommand.values().length];
        // Each assignment sits in its own try. If a named constant is absent from the KeyCommand
        // class loaded at run time, the NoSuchFieldError is swallowed, that slot stays 0, and the
        // remaining entries are still filled. For example, if CUT were missing, COPY keeps 1,
        // PASTE keeps 2 and LEFT_CHAR still gets 4, because case numbers are fixed per name and
        // are not renumbered.
        try {
            // Case numbers follow the order of these blocks, not the enum's ordinals: COPY gets 1
            // wherever it sits in KeyCommand.
            is[KeyCommand.COPY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.PASTE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.CUT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.LEFT_CHAR.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.RIGHT_CHAR.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.LEFT_WORD.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.RIGHT_WORD.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.PREV_PARAGRAPH.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.NEXT_PARAGRAPH.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.UP.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.DOWN.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.PAGE_UP.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.PAGE_DOWN.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.LINE_START.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.LINE_END.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.LINE_LEFT.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.LINE_RIGHT.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.HOME.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.END.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.DELETE_PREV_CHAR.ordinal()] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.DELETE_NEXT_CHAR.ordinal()] = 21;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.DELETE_PREV_WORD.ordinal()] = 22;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.DELETE_NEXT_WORD.ordinal()] = 23;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.DELETE_FROM_LINE_START.ordinal()] = 24;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.DELETE_TO_LINE_END.ordinal()] = 25;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.NEW_LINE.ordinal()] = 26;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.TAB.ordinal()] = 27;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.SELECT_ALL.ordinal()] = 28;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.SELECT_LEFT_CHAR.ordinal()] = 29;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.SELECT_RIGHT_CHAR.ordinal()] = 30;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.SELECT_LEFT_WORD.ordinal()] = 31;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.SELECT_RIGHT_WORD.ordinal()] = 32;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.SELECT_PREV_PARAGRAPH.ordinal()] = 33;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.SELECT_NEXT_PARAGRAPH.ordinal()] = 34;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.SELECT_LINE_START.ordinal()] = 35;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.SELECT_LINE_END.ordinal()] = 36;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.SELECT_LINE_LEFT.ordinal()] = 37;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.SELECT_LINE_RIGHT.ordinal()] = 38;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.SELECT_UP.ordinal()] = 39;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.SELECT_DOWN.ordinal()] = 40;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.SELECT_PAGE_UP.ordinal()] = 41;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.SELECT_PAGE_DOWN.ordinal()] = 42;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.SELECT_HOME.ordinal()] = 43;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.SELECT_END.ordinal()] = 44;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.DESELECT.ordinal()] = 45;
        } catch (NoSuchFieldError e) {}
        // UNDO and REDO take 46 and 47. Any switch reading this table uses the same numbers, so
        // changing one here means changing the matching case label.
        try {
            is[KeyCommand.UNDO.ordinal()] = 46;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.REDO.ordinal()] = 47;
        } catch (NoSuchFieldError e) {}
        try {
            is[KeyCommand.CHARACTER_PALETTE.ordinal()] = 48;
        } catch (NoSuchFieldError e) {}
        // CENTER, at 49, has the highest case number. A KeyCommand constant with no block here
        // maps to 0.
        try {
            is[KeyCommand.CENTER.ordinal()] = 49;
        } catch (NoSuchFieldError e) {}
        // Assigned only after every entry is written. Callers index the table by ordinal(); for
        // example, the entry at KeyCommand.TAB.ordinal() is 27.
        $SwitchMap$app$compose$KeyCommand = is;
    }
}
