/*
 * Fixed set of four Chinese language codes, built once at class load.
 */
package app.tts3;

import java.util.Set;

import arrays.ArrayUtils;

public abstract class ChineseLanguages {
    public static final Set CHINESE_LANGUAGE_CODES = ArrayUtils.toSet(new String[]{"zh", "zho", "cmn", "yue"});
}
