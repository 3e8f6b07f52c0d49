package com.pelnetec.talnenia.network

/**
 * Paths of the backend API, appended to SdkConfig.apiHost. The templated ones follow the route
 * list in app/reader/text/ApiRoutes.java; the fixed ones are the paths the app's other request
 * builders use. GET_COUPON and the SHOPPING_CART paths appear nowhere else in the app: they are
 * this app's own names for those endpoints, which the local backend serves under the same paths.
 */
object ApiPath {
    const val COUPONS_COUNT = "/v1/user/coupons/count"
    const val GET_COUPON = "/v1/user/coupons/receive"
    const val MAKE_NOTIFICATION_READ = "/v1/app/notification/mark-read"
    const val NOTIFICATION_STATUS = "/v1/app/notification/status"
    const val SHOPPING_CART_ADD = "/v1/user/cart/add"
    const val SHOPPING_CART_LIST = "/v1/user/cart/list"
    const val SHOPPING_CART_REMOVE = "/v1/user/cart/remove"
    const val UPDATE_ARCHIVE_DATA = "/v1/sync/shelf/updateArchive"
    const val UPDATE_RESOURCE = "/v1/sync/shelf/resource/update"
    const val publisherDetails = "/v1/publisher/detail"
    const val editorDetails = "/v1/editor/detail"

    val getCouponStatusList: (Int) -> String = { status -> "/v1/user/coupons/$status" }
    val getUnpaidInfo: (Long) -> String = { orderId -> "/v1/user/order/unpaid/$orderId" }
    val getActivityDetailAPI: (Long) -> String = { activityId -> "/v1/store/activity/$activityId" }
    val getNotificationList: (Long) -> String = { minPublishedId -> "/v1/app/notification/increment/$minPublishedId" }
    val getNotificationDetail: (Long) -> String = { id -> "/v1/app/notification/detail/$id" }
    val getFeedbackDetail: (Long) -> String = { feedbackId -> "/v1/user/feedback/$feedbackId" }
    val appDownloadUrl: (String) -> String = { fileId -> "/v1/app/appdownloadurl/$fileId" }
    val encryptionKey: (String) -> String = { fileId -> "/v1/store/encryptionKey/$fileId" }
    val resourceFileList: (String) -> String = { resourceId -> "/v1/store/resource/files/$resourceId" }
    val downloadUrl: (String) -> String = { fileId -> "/v1/store/downloadUrl/$fileId" }
    val suggestProductList: (String) -> String = { typeKey -> "/v1/store/suggestProducts/$typeKey" }
    val productDetailInfo: (Long) -> String = { productId -> "/v1/store/product/detail/$productId" }
    val productList: (Long) -> String = { categoryId -> "/v1/store/product/list/$categoryId" }
}
