/*
 * Builds, once at class load, a shared list of API route templates, each stored as its list of
 * path segments split on '/'. Placeholders such as "{orderId}" stay as segments of their own, so a
 * request path can be lined up with a template segment by segment.
 */
package app.reader.text;

import java.util.Collection;
import java.util.Iterator;

import collections.CollectionUtils;
import app.state.CommonUtils;
import kotlin.text.StringsKt;

public abstract class ApiRoutes {
    public static final java.util.ArrayList routes;

    static {
        // Every template begins with "/", so splitting yields an empty first segment:
        // "/v1/store/downloadUrl/{fileId}" becomes ["", "v1", "store", "downloadUrl", "{fileId}"].
        Object elements = CommonUtils.listOfElements(new String[]{"/v1/user/coupons/{status}", "/v1/user/order/unpaid/{orderId}", "/v1/store/activity/{activityId}", "/v1/app/notification/increment/{minPublishedId}", "/v1/app/notification/detail/{id}", "/v1/user/feedback/{feedbackId}", "/v1/app/appdownloadurl/{fileId}", "/v1/store/encryptionKey/{fileId}", "/v1/store/resource/files/{resourceId}", "/v1/store/resource/detail/{resourceId}", "/v1/store/downloadUrl/{fileId}", "/v1/store/suggestProducts/{typeKey}", "/v1/store/product/detail/{productId}", "/v1/store/product/list/{categoryId}"});
        Iterable source = (Iterable) elements;

        Collection destination = (Collection) (new java.util.ArrayList(CollectionUtils.collectionSizeOrDefault(source, 10)));
        Iterator iterator = source.iterator();

        // Each route template is stored as its list of path segments.
        while (iterator.hasNext()) {
            Object item = iterator.next();
            String route = (String) item;
            // A limit of 0 puts no cap on the number of segments, and empty parts are kept.
            destination.add(
                    StringsKt.split(
                            route,
                            new char[]{'/'},
                            false,
                            0
                    )
            );
        }

        routes = (java.util.ArrayList) destination;
    }
}
