/*
 * Holds one lookup table per enum type so that code branching on these enums can switch on a plain
 * int. Each table is indexed by a constant's ordinal and holds a small case number. Every array is
 * sized to its enum's values().length and filled once, in the static initializer. Within a table,
 * numbers run from 1 in the order the constants are listed there, and any slot not assigned keeps
 * Java's default 0. Each store sits in its own try block that swallows NoSuchFieldError. A
 * constant absent from the loaded enum therefore leaves only its own slot at 0, and the rest of
 * the class still initializes.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import bookfile.MissingBookAction;
import endpage.EndPageType;
import app.reader5.ContentKind;
import app.reader5.ModeSwitchDecision;
import readercore.ModeSwitchRecovery;
import readercore.ReadingMode;
import textlayout.TextDirection;

public abstract class ReadiumEnumSwitchMaps {
    /**
     * Sized from values().length so every ChangeResult ordinal has a slot. Calling values() here
     * also initializes the enum class before this one finishes loading.
     */
    public static final int[] $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$ReadiumReaderActivity$ChangeResult = new int[ReadiumReaderActivity.ChangeResult.values().length];
    public static final int[] $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$CheckAction = new int[CheckAction.values().length];
    public static final int[] $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$StartAction = new int[StartAction.values().length];
    public static final int[] $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$VisibilityAction = new int[VisibilityAction.values().length];
    public static final int[] $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$LoadTaskAction = new int[LoadTaskAction.values().length];
    public static final int[] $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$NavigatorLayout = new int[NavigatorLayout.values().length];
    /**
     * The length comes from the ContentKind imported from app.reader5, and indexes must be that
     * type's ordinals.
     */
    public static final int[] $SwitchMap$readercore$ContentKind = new int[ContentKind.values().length];
    public static final int[] $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$PageTurnEvent = new int[PageTurnEvent.values().length];
    public static final int[] $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$PageTurnPlan = new int[PageTurnPlan.values().length];
    public static final int[] $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$ActionTiming = new int[ActionTiming.values().length];
    /**
     * Indexed by ordinals of the imported app.reader5.ModeSwitchDecision.
     */
    public static final int[] $SwitchMap$readercore$ModeSwitchDecision = new int[ModeSwitchDecision.values().length];
    public static final int[] $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$SwipeDirection = new int[SwipeDirection.values().length];
    public static final int[] $SwitchMap$readercore$ModeSwitchRecovery = new int[ModeSwitchRecovery.values().length];
    public static final int[] $SwitchMap$readercore$ReadingMode = new int[ReadingMode.values().length];
    public static final int[] $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$PendingOpenAction = new int[PendingOpenAction.values().length];
    public static final int[] $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$OpenRequestAction = new int[OpenRequestAction.values().length];
    public static final int[] $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$StartupPanel = new int[StartupPanel.values().length];
    public static final int[] $SwitchMap$textlayout$TextDirection = new int[TextDirection.values().length];
    public static final int[] $SwitchMap$endpage$EndPageType = new int[EndPageType.values().length];
    public static final int[] $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$ServiceBindingAction = new int[ServiceBindingAction.values().length];
    public static final int[] $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$OverlayAction = new int[OverlayAction.values().length];
    public static final int[] $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$OverlayResumeAction = new int[OverlayResumeAction.values().length];
    public static final int[] $SwitchMap$bookfile$MissingBookAction = new int[MissingBookAction.values().length];

    static {
        // The enum constant is resolved before the array store happens. If ADDED is missing,
        // NoSuchFieldError is thrown before anything is written, and this slot stays 0.
        try {
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$ReadiumReaderActivity$ChangeResult[ReadiumReaderActivity.ChangeResult.ADDED.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            // DELETED gets 2 and FAILED gets 3, so a switch on this table sees the three
            // ChangeResult outcomes as cases 1 to 3 in this order.
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$ReadiumReaderActivity$ChangeResult[ReadiumReaderActivity.ChangeResult.DELETED.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$ReadiumReaderActivity$ChangeResult[ReadiumReaderActivity.ChangeResult.FAILED.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            // SKIP, CHECK_NOW and LOGIN_THEN_CHECK map to 1, 2 and 3. These numbers do not depend
            // on the ordinals: reordering the enum changes which slot is written but not the
            // number read back for a constant.
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$CheckAction[CheckAction.SKIP.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$CheckAction[CheckAction.CHECK_NOW.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$CheckAction[CheckAction.LOGIN_THEN_CHECK.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        // Each block stands alone. A missing IGNORE would leave its own slot 0 while START_NOW and
        // WAIT_FOR_SERVICE still receive 2 and 3.
        try {
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$StartAction[StartAction.IGNORE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$StartAction[StartAction.START_NOW.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$StartAction[StartAction.WAIT_FOR_SERVICE.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$VisibilityAction[VisibilityAction.SHOW.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$VisibilityAction[VisibilityAction.DISMISS.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            // NONE receives 3, not 0, so a switch can tell a listed NONE apart from an unlisted
            // constant whose slot stayed 0.
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$VisibilityAction[VisibilityAction.NONE.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            // START_PAGE_COUNT, START_CATALOG and NONE become 1, 2 and 3. If LoadTaskAction has
            // exactly these three constants, no slot is left at 0.
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$LoadTaskAction[LoadTaskAction.START_PAGE_COUNT.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$LoadTaskAction[LoadTaskAction.START_CATALOG.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$LoadTaskAction[LoadTaskAction.NONE.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            // Four layouts map to 1 through 4. If the enum declares them in the order listed here,
            // the finished table is {1, 2, 3, 4}, and a lookup on FIXED_PAGED.ordinal(), which is
            // 2, yields 3.
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$NavigatorLayout[NavigatorLayout.LEGACY_PAGED.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$NavigatorLayout[NavigatorLayout.OFFICIAL_SCROLL.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$NavigatorLayout[NavigatorLayout.FIXED_PAGED.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$NavigatorLayout[NavigatorLayout.FIXED_SCROLL.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            // Six content kinds take 1 to 6. Because the length comes from values(), any further
            // ContentKind constant gets a slot that holds 0 until a line for it is added below.
            $SwitchMap$readercore$ContentKind[ContentKind.IMAGE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$readercore$ContentKind[ContentKind.BIBLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$readercore$ContentKind[ContentKind.NOTE.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$readercore$ContentKind[ContentKind.SELECTION_STEP.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$readercore$ContentKind[ContentKind.TABLE.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$readercore$ContentKind[ContentKind.PROBE.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            // The case numbers follow the order listed here, CLEARED, TURN_FAILED, CHANGED,
            // TURNED, and not necessarily the order the enum itself declares.
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$PageTurnEvent[PageTurnEvent.CLEARED.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$PageTurnEvent[PageTurnEvent.TURN_FAILED.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$PageTurnEvent[PageTurnEvent.CHANGED.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$PageTurnEvent[PageTurnEvent.TURNED.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            // The two one-page turns take 1 and 2, and the two stops at a resource boundary take 3
            // and 4.
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$PageTurnPlan[PageTurnPlan.TURN_FORWARD_ONE_PAGE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$PageTurnPlan[PageTurnPlan.TURN_BACKWARD_ONE_PAGE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$PageTurnPlan[PageTurnPlan.STOP_AT_RESOURCE_START.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$PageTurnPlan[PageTurnPlan.STOP_AT_RESOURCE_END.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            // STAY is 5, and UNSUPPORTED is given 6. Each therefore has its own case rather than
            // sharing the 0 kept for constants not listed.
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$PageTurnPlan[PageTurnPlan.STAY.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$PageTurnPlan[PageTurnPlan.UNSUPPORTED.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            // NONE is 1, IMMEDIATE 2 and AFTER_TOOLBAR_HIDE_ANIMATION 3. The value only labels a
            // case and is not a delay or count.
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$ActionTiming[ActionTiming.NONE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$ActionTiming[ActionTiming.IMMEDIATE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$ActionTiming[ActionTiming.AFTER_TOOLBAR_HIDE_ANIMATION.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            // Five decisions run from SKIP_SAME_MODE at 1 to PROCEED at 5. The two skips come
            // first, then REJECT_ROLLBACK, then FALLBACK_RESTART.
            $SwitchMap$readercore$ModeSwitchDecision[ModeSwitchDecision.SKIP_SAME_MODE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$readercore$ModeSwitchDecision[ModeSwitchDecision.SKIP_IN_PROGRESS.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$readercore$ModeSwitchDecision[ModeSwitchDecision.REJECT_ROLLBACK.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$readercore$ModeSwitchDecision[ModeSwitchDecision.FALLBACK_RESTART.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$readercore$ModeSwitchDecision[ModeSwitchDecision.PROCEED.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            // A switch sees 1 for NONE, not 0, since 0 is left for constants not listed in this
            // table.
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$SwipeDirection[SwipeDirection.NONE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$SwipeDirection[SwipeDirection.GO_FORWARD.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$SwipeDirection[SwipeDirection.GO_BACKWARD.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            // Only two recoveries are listed: ROLLBACK_TO_OLD_MODE is 1 and RESTART_ACTIVITY is 2.
            // Any other ModeSwitchRecovery constant keeps 0 here.
            $SwitchMap$readercore$ModeSwitchRecovery[ModeSwitchRecovery.ROLLBACK_TO_OLD_MODE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$readercore$ModeSwitchRecovery[ModeSwitchRecovery.RESTART_ACTIVITY.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            // PAGED maps to 1 and CONTINUOUS_SCROLL to 2. For a two-constant enum the table is {1,
            // 2} or {2, 1}, depending only on the declared order.
            $SwitchMap$readercore$ReadingMode[ReadingMode.PAGED.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$readercore$ReadingMode[ReadingMode.CONTINUOUS_SCROLL.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            // WAIT, CLEAR and OPEN take 1, 2 and 3. As in every table here, a failed lookup of one
            // constant does not stop the others from being stored.
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$PendingOpenAction[PendingOpenAction.WAIT.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$PendingOpenAction[PendingOpenAction.CLEAR.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$PendingOpenAction[PendingOpenAction.OPEN.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            // IGNORE is 1, SHOW_LOADING_AND_OPEN_WHEN_READY is 2 and OPEN is 3. These numbers
            // apply only to this OpenRequestAction table, even though PendingOpenAction also has
            // an OPEN mapped to 3.
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$OpenRequestAction[OpenRequestAction.IGNORE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$OpenRequestAction[OpenRequestAction.SHOW_LOADING_AND_OPEN_WHEN_READY.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$OpenRequestAction[OpenRequestAction.OPEN.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            // Two panels are listed, NONE at 1 and OPEN_BOOKMARKS at 2. Any other StartupPanel
            // constant reads 0.
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$StartupPanel[StartupPanel.NONE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$StartupPanel[StartupPanel.OPEN_BOOKMARKS.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            // LTR maps to 1 and RTL to 2. A TextDirection constant not named here keeps 0.
            $SwitchMap$textlayout$TextDirection[TextDirection.LTR.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$textlayout$TextDirection[TextDirection.RTL.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            // TRIAL_END, EMPTY_TIP and BOOK_COMPLETED take 1, 2 and 3 in this listed order.
            $SwitchMap$endpage$EndPageType[EndPageType.TRIAL_END.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$endpage$EndPageType[EndPageType.EMPTY_TIP.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$endpage$EndPageType[EndPageType.BOOK_COMPLETED.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            // Four binding actions run from NONE at 1 through START_AND_BIND at 2 and UNBIND_ONLY
            // at 3 to STOP_AND_UNBIND at 4.
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$ServiceBindingAction[ServiceBindingAction.NONE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$ServiceBindingAction[ServiceBindingAction.START_AND_BIND.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$ServiceBindingAction[ServiceBindingAction.UNBIND_ONLY.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$ServiceBindingAction[ServiceBindingAction.STOP_AND_UNBIND.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            // RESUME_AND_REAPPLY, SUSPEND and KEEP become 1, 2 and 3. This table is separate from
            // the OverlayResumeAction one below, so the same number means a different constant in
            // each.
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$OverlayAction[OverlayAction.RESUME_AND_REAPPLY.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$OverlayAction[OverlayAction.SUSPEND.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$OverlayAction[OverlayAction.KEEP.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            // NONE is 1, CLEAR_OVERLAY_SUSPENSION_ONLY is 2 and RESUME_AND_RELOCATE is 3.
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$OverlayResumeAction[OverlayResumeAction.NONE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$OverlayResumeAction[OverlayResumeAction.CLEAR_OVERLAY_SUSPENSION_ONLY.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$OverlayResumeAction[OverlayResumeAction.RESUME_AND_RELOCATE.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            // This is the last table filled. The two exit actions take 1 and 2 and IGNORE takes 3,
            // after which class initialization ends and every array is ready for lookups.
            $SwitchMap$bookfile$MissingBookAction[MissingBookAction.EXIT_AND_AUTO_DOWNLOAD.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$bookfile$MissingBookAction[MissingBookAction.EXIT_AND_SHOW_SHELF_HINT.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$bookfile$MissingBookAction[MissingBookAction.IGNORE.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
