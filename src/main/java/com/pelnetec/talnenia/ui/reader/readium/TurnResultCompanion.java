package com.pelnetec.talnenia.ui.reader.readium;

/**
 * The companion of {@link TurnResult}; no caller uses a member of it yet.
 */
public final class TurnResultCompanion {
}
