package com.pelnetec.talnenia.network

import com.microsoft.clarity.kb.q
import com.microsoft.clarity.pd.c
import com.microsoft.clarity.rd.a_2
import com.pelnetec.talnenia.entity.base.ApiResponse
import com.pelnetec.talnenia.entity.notification.NotificationDetailEntity
import com.pelnetec.talnenia.entity.store.InAppPurchaseProductEntity
import com.pelnetec.talnenia.exception.ApiException
import com.pelnetec.talnenia.exception.SDKException
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import org.koin.java.KoinJavaComponent

class TalneNiaApi {

  /**
   * Resolved from Koin when TalneNiaApi is constructed, so Koin must already be started or
   * construction fails.
   */
  internal val sdkConfig = KoinJavaComponent.get(q::class.java)

  private val httpClient = KoinJavaComponent.get(a_2::class.java)

  /**
   * This request can be used to get host api server
   *
   * @param apiUrl api host
   * @return target api server url
   */
  suspend fun getHostAPIServer(apiUrl: String): String? {
    // The ApiException thrown below is inside this try, so it also passes through the catch before
    // reaching the caller.
    return try {
      val apiData: ApiResponse<String?> = httpClient.get { hostApiServerUrl(apiUrl) }.body()
      val errNo = apiData.errno
      when (errNo) {
        // Errno 200 calls sdkConfig.j().p() before returning data; data may still be null, so a
        // null result does not signal failure.
        200 -> {
          sdkConfig.j().p()
          apiData.data
        }

        1312 -> 1312 as String?

        else -> {
          c.e(msg = "Invalid response errno ${apiData.errno}", tag = "ResponseHandler")
          // Errno here is read from the response body, not the HTTP status; 401 additionally calls
          // sdkConfig.j().v(true) before throwing.
          if (apiData.errno == 401) {
            c.e(msg = "Invalid token, mark token as invalid", tag = "ResponseHandler")
            sdkConfig.j().v(true)
          }
          throw ApiException(apiData.errno, apiData.msg, apiData.errDetail)
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
      // Only the first matching branch runs, so ApiException is reported before the broader
      // checks.
      when (e) {
        is ApiException -> c.e(msg = "ApiException: ${e.message}", tag = "ResponseHandler")
        is SDKException -> c.e(msg = "SDKException: ${e.message}", tag = "ResponseHandler")
        is ClientRequestException -> c.e(msg = "ClientRequestException: ${e.message}", tag = "ResponseHandler")
        is ServerResponseException -> c.e(msg = "ServerResponseException: ${e.message}", tag = "ResponseHandler")
        else -> c.e(msg = "Other Exception: ${e.message}", tag = "ResponseHandler")
      }
      // The original exception is always rethrown unchanged; errors never turn into a null return.
      throw e
    }
  }

  /**
   * Same errno handling as getHostAPIServer, for the in-app purchase product list.
   */
  suspend fun getInAppPurchaseProductList(lastPublishId: Long): List<InAppPurchaseProductEntity>? {
    return try {
      val apiData: ApiResponse<List<InAppPurchaseProductEntity>?> =
        httpClient.get {
          // Plain concatenation: a base ending in "/" yields "//" before "v1".
          url(sdkConfig.v() + "/v1/store/inAppPurchase/list")
          // Sent as a query string, e.g. lastPublishId = 0 gives "?lastPublishId=0".
          parameter("lastPublishId", lastPublishId)
        }.body()
      val errNo = apiData.errno
      when (errNo) {
        200 -> {
          sdkConfig.j().p()
          apiData.data
        }

        1312 -> 1312 as List<InAppPurchaseProductEntity>?

        else -> {
          c.e(msg = "Invalid response errno ${apiData.errno}", tag = "ResponseHandler")
          if (apiData.errno == 401) {
            c.e(msg = "Invalid token, mark token as invalid", tag = "ResponseHandler")
            sdkConfig.j().v(true)
          }
          throw ApiException(apiData.errno, apiData.msg, apiData.errDetail)
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
      when (e) {
        is ApiException -> c.e(msg = "ApiException: ${e.message}", tag = "ResponseHandler")
        is SDKException -> c.e(msg = "SDKException: ${e.message}", tag = "ResponseHandler")
        is ClientRequestException -> c.e(msg = "ClientRequestException: ${e.message}", tag = "ResponseHandler")
        is ServerResponseException -> c.e(msg = "ServerResponseException: ${e.message}", tag = "ResponseHandler")
        else -> c.e(msg = "Other Exception: ${e.message}", tag = "ResponseHandler")
      }
      throw e
    }
  }

  /**
   * Same errno handling as getHostAPIServer; id goes into the path, type into the query.
   */
  suspend fun getNotificationDetail(id: Long, type: Int): NotificationDetailEntity? {
    return try {
      val apiData: ApiResponse<NotificationDetailEntity?> =
        httpClient.get {
          url(sdkConfig.v() + ApiPath.getNotificationDetail.invoke(id))
          parameter("type", type)
        }.body()
      val errNo = apiData.errno
      when (errNo) {
        200 -> {
          sdkConfig.j().p()
          apiData.data
        }

        1312 -> 1312 as NotificationDetailEntity?

        else -> {
          c.e(msg = "Invalid response errno ${apiData.errno}", tag = "ResponseHandler")
          if (apiData.errno == 401) {
            c.e(msg = "Invalid token, mark token as invalid", tag = "ResponseHandler")
            sdkConfig.j().v(true)
          }
          throw ApiException(apiData.errno, apiData.msg, apiData.errDetail)
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
      when (e) {
        is ApiException -> c.e(msg = "ApiException: ${e.message}", tag = "ResponseHandler")
        is SDKException -> c.e(msg = "SDKException: ${e.message}", tag = "ResponseHandler")
        is ClientRequestException -> c.e(msg = "ClientRequestException: ${e.message}", tag = "ResponseHandler")
        is ServerResponseException -> c.e(msg = "ServerResponseException: ${e.message}", tag = "ResponseHandler")
        else -> c.e(msg = "Other Exception: ${e.message}", tag = "ResponseHandler")
      }
      throw e
    }
  }
}
