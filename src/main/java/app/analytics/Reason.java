/*
 * Sorts raw navigation reason strings into categories: BY_REASON looks up a string and yields its
 * Reason constant, while CLASSIFIED_REASONS holds every string the enum accounts for, with or
 * without a category. Each constant also carries a lowercase id through getId.
 */
package app.analytics;

import java.util.Map;
import java.util.Set;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Reason {
    RESTORE("restore"),
    JUMP("jump"),
    SEARCH("search"),
    PAGE_COMMAND("page_command"),
    RENDERER("renderer");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static final ReasonCompanion Companion = new ReasonCompanion();

    // Maps each known navigation reason to its category.
    public static final Map<String, Reason> BY_REASON = MapsKt.mapOf(
            new Pair<>("page_forward", PAGE_COMMAND),
            new Pair<>("page_backward", PAGE_COMMAND),
            new Pair<>("tts_auto_next_chapter", PAGE_COMMAND),
            new Pair<>("tts_chapter_switch", PAGE_COMMAND),
            new Pair<>("tts_chapter_sync", PAGE_COMMAND),
            new Pair<>("toc_jump", JUMP),
            new Pair<>("path_offset_jump", JUMP),
            new Pair<>("chapter_page_jump", JUMP),
            new Pair<>("link_back_jump", JUMP),
            new Pair<>("note_jump_landing_correction", JUMP),
            new Pair<>("search_hit_jump", SEARCH)
    );

    /**
     * Strings counted as classified even though BY_REASON maps them to no category, so looking up
     * appearance_restore there yields null.
     */
    private static final Set<String> UNCLAIMED_REASONS =
            SetsKt.setOf("appearance_restore");

    /**
     * Union of the 11 BY_REASON keys and the one unclaimed reason, giving 12 strings, fixed once
     * at class load.
     */
    private static final Set<String> CLASSIFIED_REASONS =
            SetsKt.plus(
                    BY_REASON.keySet(),
                    UNCLAIMED_REASONS
            );

    private final String id;

    Reason(String id) {
        this.id = id;
    }

    /**
     * Gives code outside the enum read access to the private CLASSIFIED_REASONS set.
     */
    public static final Set access$getCLASSIFIED_REASONS$cp() {
        return CLASSIFIED_REASONS;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getId() {
        return id;
    }
}
