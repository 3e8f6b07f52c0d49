/*
 * Holds the analytics event names and parameter keys as shared strings, so every caller logs the
 * exact same spelling. Event names all begin with "V1_", while parameter keys carry no prefix.
 * Because these are const val, each value is copied into its call sites, so a change reaches only
 * recompiled callers.
 */
package com.pelnetec.talnenia.constants

object FlurryConstants {
    /// 应用打开
    const val LOG_V1_APP_OPEN = "V1_App_Open"
    /// 应用停留时长
    const val LOG_V1_APP_USE_DURATION = "V1_App_Use_Duration"
    /// 应用进入前台
    const val LOG_V1_APP_ENTER_FOREGROUND = "V1_App_Enter_Foreground"
    /// 用户登录
    const val LOG_V1_USER_LOGIN = "V1_User_Login"
    /// 用户登录成功
    const val LOG_V1_USER_LOGIN_SUCCESS = "V1_User_Login_Success"
    /// 进入产品详情
    const val LOG_V1_PRODUCT_DETAIL_OPEN = "V1_Product_Detail_Open"
    /// 进入产品分类
    const val LOG_V1_PRODUCT_CATEGORY = "V1_Product_Category"
    /// 进入套装
    const val LOG_V1_PRODUCT_PACKAGE_OPEN = "V1_Product_Package_Open"
    /// 产品点击buy
    const val LOG_V1_PRODUCT_CLICK_BUY = "V1_Product_Click_Buy"
    /// 产品点击pay
    const val LOG_V1_PRODUCT_CLICK_PAY = "V1_Product_Click_Pay"
    /// 产品支付成功
    const val LOG_V1_PRODUCT_PAY_SUCCESS = "V1_Product_Pay_Success"
    /// 套装支付成功
    const val LOG_V1_PRODUCT_PACKAGE_PAY_SUCCESS = "V1_Product_Package_Pay_Success"
    /// 开始下载
    const val LOG_V1_START_DOWNLOAD = "V1_Start_Download"
    /// 完成下载
    const val LOG_V1_FINISH_DOWNLOAD = "V1_Finish_Download"
    /// 进入阅读书籍
    const val LOG_V1_BOOK_OPEN = "V1_Book_Open"
    /// 书籍阅读时长
    const val LOG_V1_BOOK_READ_DURATION = "V1_Book_Read_Duration"
    /// 将一本书阅读一遍
    const val LOG_V1_BOOK_READ_COMPLETED = "V1_Book_Read_Completed"
    /// 编辑笔记
    const val LOG_V1_BOOK_EDIT_NOTE = "V1_Book_Edit_Note"
    /// 产品小部件
    const val LOG_V1_PRODUCT_WIDGET = "V1_Product_Widget"
    /// 请求服务器失败
    const val LOG_V1_REQUEST_SERVER_FAILED = "V1_Request_Server_Failed"

    /**
     * Holds the same string as LOG_V1_PARAM_RESOURCE_ID, so either constant yields an identical
     * key.
     */
    const val FLURRY_PARMAM_ResourceId = "ResourceId"

    const val LOG_V1_PARAM_WIDGET_ID = "WidgetId"
    const val LOG_V1_PARAM_RESOURCE_ID = "ResourceId"
    const val LOG_V1_PARAM_CATEGORY_ID = "CategoryId"
    /**
     * Spelled "TimeStamp" with a capital S, so a retyped key differing in case would be another
     * string.
     */
    const val LOG_V1_PARAM_TIMESTAMP = "TimeStamp"
    const val LOG_V1_PARAM_DURATION = "Duration"
    const val LOG_V1_PARAM_ORDER_ID = "OrderId"
    const val LOG_V1_PARAM_PRODUCT_ID = "ProductId"
    const val LOG_V1_PARAM_FILE_ID = "FileId"
    /**
     * The key actually sent is the generic "Type", not a login-specific name.
     */
    const val LOG_V1_PARAM_LOGIN_TYPE = "Type"
}
