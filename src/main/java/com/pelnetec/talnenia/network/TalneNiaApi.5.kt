package com.pelnetec.talnenia.network

import com.microsoft.clarity.kb.q
import com.microsoft.clarity.pd.c
import com.pelnetec.talnenia.constants.APPDistributionChannel
import com.pelnetec.talnenia.entity.APKDownloadUrlEntity
import com.pelnetec.talnenia.entity.base.ApiResponse
import com.pelnetec.talnenia.entity.store.ProductActivityEntity
import com.pelnetec.talnenia.entity.store.ProductCountEntity
import com.pelnetec.talnenia.exception.ApiException
import com.pelnetec.talnenia.exception.SDKException

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse
import io.ktor.http.takeFrom

import java.util.ArrayList

/**
 * Each call sends a GET to the base URL from sdkConfig.v(), decodes the ApiResponse envelope and
 * branches on its errno rather than the HTTP status.
 */
class TalneNiaApi() {
	private val sdkConfig: q = inject()
	private val httpClient: HttpClient = inject()
	suspend fun getActivityDetailData(activityId: Long): ProductActivityEntity? {
		try {
			val httpResponse: HttpResponse = httpClient.get {
				url {
					takeFrom("${sdkConfig.v()}${ApiPath.getActivityDetailAPI(activityId)}")
				}
			}

			// A body that does not decode into the envelope throws here; the catch below logs it
			// and rethrows it unchanged.
			val responseData: ApiResponse<ProductActivityEntity?> =
				httpResponse.body<ApiResponse<ProductActivityEntity?>>()

			// An errno of 200 returns data as is, so the result can still be null.
			return when (responseData.errno) {
				200 -> {
					sdkConfig.j().p()
					responseData.data
				}

				1312 -> {
					return 1312 as ProductActivityEntity?
				}

				else -> {
					c.e("Invalid response errno ${responseData.errno}", tag = "ResponseHandler")
					// A 401 errno calls sdkConfig.j().v(true) before the ApiException is thrown,
					// so that call happens even though the method then fails.
					if (responseData.errno == 401) {
						c.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
						sdkConfig.j().v(true)
					}
					// This ApiException is caught by the enclosing catch, so it is logged twice:
					// once as an invalid errno and once as ApiException.
					throw ApiException(
						errno = responseData.errno,
						msg = responseData.msg,
						errDetail = responseData.errDetail
					)
				}
			}
		} catch (e: Exception) {
			e.printStackTrace()
			// Logging only picks a message by exception type; every branch falls through to
			// rethrow the same exception, so callers see the original type.
			when (e) {
				is ApiException -> c.e("ApiException: ${e.message}", tag = "ResponseHandler")
				is SDKException -> c.e("SDKException: ${e.message}", tag = "ResponseHandler")
				is ClientRequestException -> c.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
				is ServerResponseException -> c.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
				else -> c.e("Other Exception: ${e.message}", tag = "ResponseHandler")
			}
			throw e
		}
	}

	/**
	 * Only ApiException is declared, but the catch rethrows any Exception, including Ktor client
	 * and server response exceptions.
	 */
	@Throws(ApiException::class)
	suspend fun getAppDownloadUrl(
		fileId: String,
		channel: APPDistributionChannel,
	): APKDownloadUrlEntity? {
		val path = ApiPath.appDownloadUrl(fileId)
		try {
			val httpResponse: HttpResponse = httpClient.get {
				url {
					takeFrom("${sdkConfig.v()}/${path}")
					// The channel's value travels as the distributionChannel query parameter,
					// alongside the file-specific path.
					parameter("distributionChannel", channel.value)
				}
			}

			val responseData: ApiResponse<APKDownloadUrlEntity?> =
				httpResponse.body<ApiResponse<APKDownloadUrlEntity?>>()

			return when (responseData.errno) {
				200 -> {
					sdkConfig.j().p()
					responseData.data
				}

				1312 -> {
					return 1312 as APKDownloadUrlEntity?
				}

				else -> {
					c.e("Invalid response errno ${responseData.errno}", tag = "ResponseHandler")
					if (responseData.errno == 401) {
						c.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
						sdkConfig.j().v(true)
					}
					throw ApiException(
						errno = responseData.errno,
						msg = responseData.msg,
						errDetail = responseData.errDetail
					)
				}
			}
		} catch (e: Exception) {
			e.printStackTrace()
			when (e) {
				is ApiException -> c.e("ApiException: ${e.message}", tag = "ResponseHandler")
				is SDKException -> c.e("SDKException: ${e.message}", tag = "ResponseHandler")
				is ClientRequestException -> c.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
				is ServerResponseException -> c.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
				else -> c.e("Other Exception: ${e.message}", tag = "ResponseHandler")
			}
			throw e
		}
	}

	suspend fun getBookCategoryProductCount(categoryIds: String): ArrayList<ProductCountEntity>? {
		try {
			val httpResponse: HttpResponse = httpClient.get {
				url {
					takeFrom("${sdkConfig.v()}/v1/store/category/productCount")
					// All category ids go in one query value exactly as the caller passes them.
					parameter("categoryIds", categoryIds)
				}
			}

			val responseData: ApiResponse<ArrayList<ProductCountEntity>?> =
				httpResponse.body<ApiResponse<ArrayList<ProductCountEntity>?>>()

			return when (responseData.errno) {
				200 -> {
					sdkConfig.j().p()
					responseData.data
				}

				1312 -> {
					return 1312 as ArrayList<ProductCountEntity>?
				}

				else -> {
					c.e("Invalid response errno ${responseData.errno}", tag = "ResponseHandler")
					if (responseData.errno == 401) {
						c.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
						sdkConfig.j().v(true)
					}
					throw ApiException(
						errno = responseData.errno,
						msg = responseData.msg,
						errDetail = responseData.errDetail
					)
				}
			}
		} catch (e: Exception) {
			e.printStackTrace()
			when (e) {
				is ApiException -> c.e("ApiException: ${e.message}", tag = "ResponseHandler")
				is SDKException -> c.e("SDKException: ${e.message}", tag = "ResponseHandler")
				is ClientRequestException -> c.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
				is ServerResponseException -> c.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
				else -> c.e("Other Exception: ${e.message}", tag = "ResponseHandler")
			}
			throw e
		}
	}

}
