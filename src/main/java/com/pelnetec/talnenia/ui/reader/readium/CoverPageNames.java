/*
 * Static set of two cover page file names, created once when the class initializes.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import java.util.Set;

public abstract class CoverPageNames {
    public static final Set coverFileNames = kotlin.collections.ArraysKt.toSet(new String[]{"coverpage.xhtml", "cover.xhtml"});
}
