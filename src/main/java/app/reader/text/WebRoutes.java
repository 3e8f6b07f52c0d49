/*
 * Builds, at class load, the app-link tables: a set of accepted schemes, each in-app route
 * template split into segments, the set of literal segment names found in those templates, and a
 * set of hosts. The segment lists come first because the literal set is derived from them by
 * flattening and filtering.
 */
package app.reader.text;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.SetsKt;
import collections.CollectionUtils;
import kotlin.collections.CollectionsKt;
import app.state.CommonUtils;
import app.talnenia.functions.ByteDecoder;
import kotlin.text.StringsKt;

public abstract class WebRoutes {
    public static final java.util.Set appIds;
    public static final java.util.ArrayList paths;
    public static final java.util.Set publicPaths;
    public static final java.util.Set domains;

    static {
        // setOf keeps these in insertion order, with no duplicates.
        Object schemes = SetsKt.setOf(new String[]{"talnenia", "wdbookbeta", "wdbookinner", "wdbooktest"});
        appIds = (java.util.Set) schemes;
        Object elements = CommonUtils.listOfElements(new String[]{"dp/{productId}", "editor/{editorId}", "publisher/{publisherId}", "reader/{resourceId}", "trial/{resourceId}", "browser", "store", "store/search", "store/category", "store/category/{categoryId}", "store/column/{detailId}", "store/featured/free_books", "store/featured/{containerId}", "shelf", "mine", "mine/notes/books", "mine/notes/books/{resourceId}", "mine/notes/recycling/books/{resourceId}", "mine/bookmarks/books/{resourceId}", "mine/favorites", "mine/help", "mine/help/{articleId}", "mine/feedbacks", "mine/feedbacks/create", "mine/feedbacks/{feedbackId}", "mine/messages", "mine/login", "mine/purchased-books", "account", "aboutus", "agreement", "privacy-policy", "activity/{activityId}"});
        Iterable source = (Iterable) elements;

        Collection destination = (Collection) (new java.util.ArrayList(CollectionUtils.collectionSizeOrDefault(source, 10)));
        Iterator iterator = source.iterator();

        while (iterator.hasNext()) {
            Object item = iterator.next();
            String path = (String) item;
            // These paths have no leading slash, so "store/category/{categoryId}" splits into
            // ["store", "category", "{categoryId}"] with no empty first segment.
            destination.add(
                    StringsKt.split(
                            path,
                            new char[]{'/'},
                            false,
                            0
                    )
            );
        }

        // Must be assigned before the flatten below, which reads paths.
        paths = (java.util.ArrayList) destination;
        // Flattening merges the segments of every path into one sequence, so "mine" appears once
        // for each mine/... path.
        Object segments = CollectionUtils.flatten((Iterable) paths);
        Iterable segmentSource = (Iterable) segments;

        // Segments without a "{...}" placeholder are literal path parts.
        Collection literalSegments = (Collection) (new java.util.ArrayList());
        Iterator segmentIterator = segmentSource.iterator();

        while (segmentIterator.hasNext()) {
            Object element = segmentIterator.next();
            String segment = (String) element;
            if (!ByteDecoder.contains(segment, "{", false)) {
                literalSegments.add(element);
            }
        }

        // toSet removes repeats, so "store" or "mine", which occur in many paths, appear only
        // once, while placeholders such as "{resourceId}" are left out.
        publicPaths = CollectionsKt.toSet((List) literalSegments);
        Object hosts = SetsKt.setOf(new String[]{"reader.example", "reader-app.example", ""});
        domains = (java.util.Set) hosts;
    }
}
