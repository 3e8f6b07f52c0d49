/*
 * Three ways to show a folder cover: the default folder image, a cached cover or a generated one.
 */
package app.shelf2;

import app.utils.AppUtils;
import kotlin.enums.EnumEntries;

public enum FolderCoverType {
    DEFAULT_FOLDER,

    CACHED_COVER,

    GENERATE_COVER;

    private static final EnumEntries<FolderCoverType> entries$0 = AppUtils.enumEntries(FolderCoverType.values());

    public static EnumEntries<FolderCoverType> getEntries() {
        return entries$0;
    }
}
