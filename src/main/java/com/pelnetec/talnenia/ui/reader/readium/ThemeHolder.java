/*
 * Volatile fields for view mode, profile and palette, so each write becomes visible across
 * threads.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import app.constants.ThemePalette;
import app.reader5.PublicationProfile;
import app.reader5.ReaderViewMode;

public final class ThemeHolder {
    public volatile ReaderViewMode viewMode;
    public volatile PublicationProfile profile;
    public volatile ThemePalette palette;
}
