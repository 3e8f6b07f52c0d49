/*
 * Static chapter-list helpers. flattenTree turns a tree of TrialTocNodeEntity nodes into one
 * ordered list. indexOfChapterFile finds the file path that belongs to a chapter id.
 * isLastChapterPosition tests whether a position sits at the end of the last chapter. A
 * case-insensitive pattern finds an opening body tag; its lookahead rejects tags such as
 * <bodytext>.
 */
package app.trial;

import app.talnenia.functions.ByteDecoder;
import kotlin.text.RegexOption;
import kotlin.text.Regex;
import kotlin.collections.EmptyList;
import com.pelnetec.talnenia.entity.store.TrialTocNodeEntity;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ChapterListUtil {
    // Matches an opening <body> tag together with its attributes.
    public static final Regex bodyTagPattern = new Regex("<body(?=[\\s/>])[^>]*>", RegexOption.IGNORE_CASE);

    /**
     * Empty input returns the shared empty list, not a new ArrayList. Otherwise each root is
     * appended followed by its subtree, so roots [A(B), C] give [A, B, C]. The root count is only
     * the starting capacity.
     */
    public static final List<TrialTocNodeEntity> flattenTree(ArrayList roots) {
        if (roots.isEmpty()) {
            return (List) EmptyList.INSTANCE;
        }
        ArrayList<TrialTocNodeEntity> out = new ArrayList<>(roots.size());
        Iterator it = roots.iterator();
        while (it.hasNext()) {
            collectNodes(out, (TrialTocNodeEntity) it.next());
        }
        return out;
    }

    // Depth-first: each node is added before its children.
    public static final void collectNodes(ArrayList out, TrialTocNodeEntity node) {
        out.add(node);
        Iterator it = node.getChildren().iterator();
        while (it.hasNext()) {
            collectNodes(out, (TrialTocNodeEntity) it.next());
        }
    }

    /**
     * Returns the index of the first path that ByteDecoder.endsWith accepts against the chapter id
     * plus ".xhtml" (id 12 uses "12.xhtml"). Returns -1 for an id of zero or less, an empty list,
     * or no accepted path.
     */
    public static final int indexOfChapterFile(long chapterId, ArrayList filePaths) {
        if (chapterId <= 0 || filePaths.isEmpty()) {
            return -1;
        }
        String suffix = chapterId + ".xhtml";
        int size = filePaths.size();
        for (int i = 0; i < size; i++) {
            if (ByteDecoder.endsWith((String) filePaths.get(i), suffix, false)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True only when a last chapter is known (not -1), the chapter length is positive, the chapter
     * index has reached the last chapter, and base is at the final slot. With lastChapterIdx 4,
     * chapterIdx 4 and chapterLength 10, base must be at least 9.
     */
    public static final boolean isLastChapterPosition(int chapterIdx, int base, int chapterLength, int lastChapterIdx) {
        return lastChapterIdx != -1 && chapterLength > 0 && chapterIdx >= lastChapterIdx && base >= chapterLength - 1;
    }
}
