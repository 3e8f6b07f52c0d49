package app.network2

import api.entity.ApiResponse
import app.entity.ArtifactMetadata
import app.entity.SyncData
import app.entity.UserProfile
import app.home.serializer.StatsRecord
import app.home.serializer.SyncBatch
import app.home.serializer.SyncItem
import app.image.SdkConfig
import app.order.entity.CoverInfo
import app.order.entity.NotificationList
import app.order.entity.WalletBalanceEntity
import app.redeem.RedeemRecordEntity
import app.shelf.entity.BookmarkList
import app.shelf.entity.SyncRecord
import app.api.ApiHolder
import entity.store.serializers.ChannelConfig
import entity.store.serializers.FileEntity
import entity.store.serializers.Product
import entity.store.serializers.Review
import entity.store.serializers.Subject
import px.d_2
import px.m0_2
import px.r1_2
import qx.n_2
import reporting.ErrorReporter2
import search.entity.MovieInfo
import speech.SpeechTtsVoicesPage
import regex.g_2
import kotlin.Pair as l
import zr.b_2
import kotlinx.serialization.builtins.nullable

// Reads a response body and decodes it as an ApiResponse envelope; the typed
// payload is decoded only when the envelope reports status 200.
class ResponseFetcher(private val sdk: SdkConfig) {
    /**
     * Returns the decoded envelope paired with the raw body text. Every fetch method below follows
     * this same shape and differs only in the payload serializer used in the second decoding pass.
     */
    suspend fun fetchSessionList(ctx: b_2): l<ApiResponse<Subject?>, String> {
        // Declared outside the try so the catch block can log whatever body was read. If reading
        // itself throws, it still holds its initial value when logged.
        var rawBody = ""
        return try {
            rawBody = g_2.f(ctx, jw.c_2.a)
            val json = ApiHolder.json
            // The first pass decodes the envelope with a fixed payload serializer. This makes
            // errno, msg and errDetail available even when the payload would not fit the typed
            // model.
            val envelope = json.b(
                ApiResponse.serializer(n_2.serializer()),
                rawBody
            )
            // Only an errno of exactly 200 counts as success; any other value takes the error
            // branch. This is the envelope's own field, read from the body.
            val result = if (envelope.errno == 200) {
                // The second pass re-parses the same text with the typed payload serializer. A
                // body that passed the first pass can still throw here, and that lands in the
                // catch below.
                json.b(
                    ApiResponse.serializer(Subject.serializer().nullable),
                    rawBody
                )
            } else {
                // An error result keeps only errno, msg and errDetail from the first pass. No
                // payload is passed, so the typed serializer never runs on a non-200 body.
                ApiResponse(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            // The raw text travels with the result so callers can inspect the body whether or not
            // errno was 200.
            l(result, rawBody)
        } catch (e: Exception) {
            // Any exception from reading or from either decoding pass ends up here. Because the
            // try is used as an expression, the catch yields the value of its last call, so
            // reportFailure must stay last.
            ErrorReporter2.logFailure(sdk, ctx, rawBody)
            ErrorReporter2.reportFailure(sdk, e)
        }
    }

    /**
     * Same two-pass decoding as fetchSessionList, with a RedeemRecordEntity payload. The body is
     * identical to fetchRedeemRecords.
     */
    suspend fun fetchSessionDetails(ctx: b_2): l<ApiResponse<RedeemRecordEntity?>, String> {
        var rawBody = ""
        return try {
            rawBody = g_2.f(ctx, jw.c_2.a)
            val json = ApiHolder.json
            val envelope = json.b(
                ApiResponse.serializer(n_2.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.b(
                    ApiResponse.serializer(RedeemRecordEntity.serializer().nullable),
                    rawBody
                )
            } else {
                ApiResponse(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            l(result, rawBody)
        } catch (e: Exception) {
            ErrorReporter2.logFailure(sdk, ctx, rawBody)
            ErrorReporter2.reportFailure(sdk, e)
        }
    }

    /**
     * Same two-pass decoding as fetchSessionList, with a BookmarkList payload.
     */
    suspend fun fetchSessionStatus(ctx: b_2): l<ApiResponse<BookmarkList?>, String> {
        var rawBody = ""
        return try {
            rawBody = g_2.f(ctx, jw.c_2.a)
            val json = ApiHolder.json
            val envelope = json.b(
                ApiResponse.serializer(n_2.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.b(
                    ApiResponse.serializer(BookmarkList.serializer().nullable),
                    rawBody
                )
            } else {
                ApiResponse(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            l(result, rawBody)
        } catch (e: Exception) {
            ErrorReporter2.logFailure(sdk, ctx, rawBody)
            ErrorReporter2.reportFailure(sdk, e)
        }
    }

    /**
     * Same two-pass decoding, with a String? payload. The body is identical to fetchBillingInfo,
     * fetchArchive, fetchSystemStatus, fetchSystemConfig and fetchPlainText.
     */
    suspend fun fetchSessionOptions(ctx: b_2): l<ApiResponse<String?>, String> {
        var rawBody = ""
        return try {
            rawBody = g_2.f(ctx, jw.c_2.a)
            val json = ApiHolder.json
            val envelope = json.b(
                ApiResponse.serializer(n_2.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.b(
                    ApiResponse.serializer(r1_2.a.nullable),
                    rawBody
                )
            } else {
                ApiResponse(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            l(result, rawBody)
        } catch (e: Exception) {
            ErrorReporter2.logFailure(sdk, ctx, rawBody)
            ErrorReporter2.reportFailure(sdk, e)
        }
    }

    /**
     * Same two-pass decoding; on 200 the payload is decoded as a list of SyncData, as the return
     * type states.
     */
    suspend fun fetchSessionTokens(ctx: b_2): l<ApiResponse<List<SyncData>?>, String> {
        var rawBody = ""
        return try {
            rawBody = g_2.f(ctx, jw.c_2.a)
            val json = ApiHolder.json
            val envelope = json.b(
                ApiResponse.serializer(n_2.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.b(
                    ApiResponse.serializer(d_2(SyncData.serializer(), 0).nullable),
                    rawBody
                )
            } else {
                ApiResponse(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            l(result, rawBody)
        } catch (e: Exception) {
            ErrorReporter2.logFailure(sdk, ctx, rawBody)
            ErrorReporter2.reportFailure(sdk, e)
        }
    }

    /**
     * Same two-pass decoding as fetchSessionList, with a SpeechTtsVoicesPage payload.
     */
    suspend fun fetchAccountProfile(ctx: b_2): l<ApiResponse<SpeechTtsVoicesPage?>, String> {
        var rawBody = ""
        return try {
            rawBody = g_2.f(ctx, jw.c_2.a)
            val json = ApiHolder.json
            val envelope = json.b(
                ApiResponse.serializer(n_2.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.b(
                    ApiResponse.serializer(SpeechTtsVoicesPage.serializer().nullable),
                    rawBody
                )
            } else {
                ApiResponse(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            l(result, rawBody)
        } catch (e: Exception) {
            ErrorReporter2.logFailure(sdk, ctx, rawBody)
            ErrorReporter2.reportFailure(sdk, e)
        }
    }

    /**
     * Same two-pass decoding, with a Review payload. The body is identical to fetchReviews.
     */
    suspend fun fetchAccountSettings(ctx: b_2): l<ApiResponse<Review?>, String> {
        var rawBody = ""
        return try {
            rawBody = g_2.f(ctx, jw.c_2.a)
            val json = ApiHolder.json
            val envelope = json.b(
                ApiResponse.serializer(n_2.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.b(
                    ApiResponse.serializer(Review.serializer().nullable),
                    rawBody
                )
            } else {
                ApiResponse(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            l(result, rawBody)
        } catch (e: Exception) {
            ErrorReporter2.logFailure(sdk, ctx, rawBody)
            ErrorReporter2.reportFailure(sdk, e)
        }
    }

    /**
     * Same two-pass decoding; on 200 the payload is decoded as a list of ArtifactMetadata.
     */
    suspend fun fetchAccountUsage(ctx: b_2): l<ApiResponse<List<ArtifactMetadata>?>, String> {
        var rawBody = ""
        return try {
            rawBody = g_2.f(ctx, jw.c_2.a)
            val json = ApiHolder.json
            val envelope = json.b(
                ApiResponse.serializer(n_2.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.b(
                    ApiResponse.serializer(d_2(ArtifactMetadata.serializer(), 0).nullable),
                    rawBody
                )
            } else {
                ApiResponse(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            l(result, rawBody)
        } catch (e: Exception) {
            ErrorReporter2.logFailure(sdk, ctx, rawBody)
            ErrorReporter2.reportFailure(sdk, e)
        }
    }

    /**
     * Same two-pass decoding, with a String? payload, identical to fetchSessionOptions.
     */
    suspend fun fetchBillingInfo(ctx: b_2): l<ApiResponse<String?>, String> {
        var rawBody = ""
        return try {
            rawBody = g_2.f(ctx, jw.c_2.a)
            val json = ApiHolder.json
            val envelope = json.b(
                ApiResponse.serializer(n_2.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.b(
                    ApiResponse.serializer(r1_2.a.nullable),
                    rawBody
                )
            } else {
                ApiResponse(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            l(result, rawBody)
        } catch (e: Exception) {
            ErrorReporter2.logFailure(sdk, ctx, rawBody)
            ErrorReporter2.reportFailure(sdk, e)
        }
    }

    /**
     * Same two-pass decoding; on 200 the payload is decoded as a list of ArtifactRecord.
     */
    suspend fun fetchBillingHistory(ctx: b_2): l<ApiResponse<List<ArtifactRecord>?>, String> {
        var rawBody = ""
        return try {
            rawBody = g_2.f(ctx, jw.c_2.a)
            val json = ApiHolder.json
            val envelope = json.b(
                ApiResponse.serializer(n_2.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.b(
                    ApiResponse.serializer(d_2(ArtifactRecord.serializer(), 0).nullable),
                    rawBody
                )
            } else {
                ApiResponse(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            l(result, rawBody)
        } catch (e: Exception) {
            ErrorReporter2.logFailure(sdk, ctx, rawBody)
            ErrorReporter2.reportFailure(sdk, e)
        }
    }

    /**
     * Same two-pass decoding, with an Int? payload. This is the only method here whose payload is
     * a number.
     */
    suspend fun fetchNotifications(ctx: b_2): l<ApiResponse<Int?>, String> {
        var rawBody = ""
        return try {
            rawBody = g_2.f(ctx, jw.c_2.a)
            val json = ApiHolder.json
            val envelope = json.b(
                ApiResponse.serializer(n_2.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.b(
                    ApiResponse.serializer(m0_2.a.nullable),
                    rawBody
                )
            } else {
                ApiResponse(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            l(result, rawBody)
        } catch (e: Exception) {
            ErrorReporter2.logFailure(sdk, ctx, rawBody)
            ErrorReporter2.reportFailure(sdk, e)
        }
    }

    /**
     * Same two-pass decoding, with a String? payload, identical to fetchSessionOptions.
     */
    suspend fun fetchArchive(ctx: b_2): l<ApiResponse<String?>, String> {
        var rawBody = ""
        return try {
            rawBody = g_2.f(ctx, jw.c_2.a)
            val json = ApiHolder.json
            val envelope = json.b(
                ApiResponse.serializer(n_2.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.b(
                    ApiResponse.serializer(r1_2.a.nullable),
                    rawBody
                )
            } else {
                ApiResponse(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            l(result, rawBody)
        } catch (e: Exception) {
            ErrorReporter2.logFailure(sdk, ctx, rawBody)
            ErrorReporter2.reportFailure(sdk, e)
        }
    }

    /**
     * Same two-pass decoding; on 200 the payload is decoded as a list of NotificationList.
     */
    suspend fun fetchCatalogItems(ctx: b_2): l<ApiResponse<List<NotificationList>?>, String> {
        var rawBody = ""
        return try {
            rawBody = g_2.f(ctx, jw.c_2.a)
            val json = ApiHolder.json
            val envelope = json.b(
                ApiResponse.serializer(n_2.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.b(
                    ApiResponse.serializer(d_2(NotificationList.serializer(), 0).nullable),
                    rawBody
                )
            } else {
                ApiResponse(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            l(result, rawBody)
        } catch (e: Exception) {
            ErrorReporter2.logFailure(sdk, ctx, rawBody)
            ErrorReporter2.reportFailure(sdk, e)
        }
    }

    /**
     * Same two-pass decoding as fetchSessionList, with a UserProfile payload.
     */
    suspend fun fetchCatalogCategories(ctx: b_2): l<ApiResponse<UserProfile?>, String> {
        var rawBody = ""
        return try {
            rawBody = g_2.f(ctx, jw.c_2.a)
            val json = ApiHolder.json
            val envelope = json.b(
                ApiResponse.serializer(n_2.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.b(
                    ApiResponse.serializer(UserProfile.serializer().nullable),
                    rawBody
                )
            } else {
                ApiResponse(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            l(result, rawBody)
        } catch (e: Exception) {
            ErrorReporter2.logFailure(sdk, ctx, rawBody)
            ErrorReporter2.reportFailure(sdk, e)
        }
    }

    /**
     * Same two-pass decoding as fetchSessionList, with a WalletBalanceEntity payload.
     */
    suspend fun fetchCatalogTags(ctx: b_2): l<ApiResponse<WalletBalanceEntity?>, String> {
        var rawBody = ""
        return try {
            rawBody = g_2.f(ctx, jw.c_2.a)
            val json = ApiHolder.json
            val envelope = json.b(
                ApiResponse.serializer(n_2.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.b(
                    ApiResponse.serializer(WalletBalanceEntity.serializer().nullable),
                    rawBody
                )
            } else {
                ApiResponse(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            l(result, rawBody)
        } catch (e: Exception) {
            ErrorReporter2.logFailure(sdk, ctx, rawBody)
            ErrorReporter2.reportFailure(sdk, e)
        }
    }

    /**
     * Same two-pass decoding; on 200 the payload is decoded as a list of CoverInfo.
     */
    suspend fun fetchUserPreferences(ctx: b_2): l<ApiResponse<List<CoverInfo>?>, String> {
        var rawBody = ""
        return try {
            rawBody = g_2.f(ctx, jw.c_2.a)
            val json = ApiHolder.json
            val envelope = json.b(
                ApiResponse.serializer(n_2.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.b(
                    ApiResponse.serializer(d_2(CoverInfo.serializer(), 0).nullable),
                    rawBody
                )
            } else {
                ApiResponse(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            l(result, rawBody)
        } catch (e: Exception) {
            ErrorReporter2.logFailure(sdk, ctx, rawBody)
            ErrorReporter2.reportFailure(sdk, e)
        }
    }

    /**
     * Same two-pass decoding; on 200 the payload is decoded as a list of SyncBatch.
     */
    suspend fun fetchUserDevices(ctx: b_2): l<ApiResponse<List<SyncBatch>?>, String> {
        var rawBody = ""
        return try {
            rawBody = g_2.f(ctx, jw.c_2.a)
            val json = ApiHolder.json
            val envelope = json.b(
                ApiResponse.serializer(n_2.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.b(
                    ApiResponse.serializer(d_2(SyncBatch.serializer(), 0).nullable),
                    rawBody
                )
            } else {
                ApiResponse(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            l(result, rawBody)
        } catch (e: Exception) {
            ErrorReporter2.logFailure(sdk, ctx, rawBody)
            ErrorReporter2.reportFailure(sdk, e)
        }
    }

    /**
     * Same two-pass decoding; on 200 the payload is decoded as a list of SyncItem.
     */
    suspend fun fetchUserLogs(ctx: b_2): l<ApiResponse<List<SyncItem>?>, String> {
        var rawBody = ""
        return try {
            rawBody = g_2.f(ctx, jw.c_2.a)
            val json = ApiHolder.json
            val envelope = json.b(
                ApiResponse.serializer(n_2.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.b(
                    ApiResponse.serializer(d_2(SyncItem.serializer(), 0).nullable),
                    rawBody
                )
            } else {
                ApiResponse(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            l(result, rawBody)
        } catch (e: Exception) {
            ErrorReporter2.logFailure(sdk, ctx, rawBody)
            ErrorReporter2.reportFailure(sdk, e)
        }
    }

    /**
     * Same two-pass decoding; on 200 the payload is decoded as a list of StatsRecord.
     */
    suspend fun fetchUserAlerts(ctx: b_2): l<ApiResponse<List<StatsRecord>?>, String> {
        var rawBody = ""
        return try {
            rawBody = g_2.f(ctx, jw.c_2.a)
            val json = ApiHolder.json
            val envelope = json.b(
                ApiResponse.serializer(n_2.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.b(
                    ApiResponse.serializer(d_2(StatsRecord.serializer(), 0).nullable),
                    rawBody
                )
            } else {
                ApiResponse(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            l(result, rawBody)
        } catch (e: Exception) {
            ErrorReporter2.logFailure(sdk, ctx, rawBody)
            ErrorReporter2.reportFailure(sdk, e)
        }
    }

    /**
     * Same two-pass decoding, with a String? payload, identical to fetchSessionOptions.
     */
    suspend fun fetchSystemStatus(ctx: b_2): l<ApiResponse<String?>, String> {
        var rawBody = ""
        return try {
            rawBody = g_2.f(ctx, jw.c_2.a)
            val json = ApiHolder.json
            val envelope = json.b(
                ApiResponse.serializer(n_2.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.b(
                    ApiResponse.serializer(r1_2.a.nullable),
                    rawBody
                )
            } else {
                ApiResponse(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            l(result, rawBody)
        } catch (e: Exception) {
            ErrorReporter2.logFailure(sdk, ctx, rawBody)
            ErrorReporter2.reportFailure(sdk, e)
        }
    }

    /**
     * Same two-pass decoding, with a String? payload, identical to fetchSessionOptions.
     */
    suspend fun fetchSystemConfig(ctx: b_2): l<ApiResponse<String?>, String> {
        var rawBody = ""
        return try {
            rawBody = g_2.f(ctx, jw.c_2.a)
            val json = ApiHolder.json
            val envelope = json.b(
                ApiResponse.serializer(n_2.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.b(
                    ApiResponse.serializer(r1_2.a.nullable),
                    rawBody
                )
            } else {
                ApiResponse(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            l(result, rawBody)
        } catch (e: Exception) {
            ErrorReporter2.logFailure(sdk, ctx, rawBody)
            ErrorReporter2.reportFailure(sdk, e)
        }
    }

    /**
     * Same two-pass decoding, with a String? payload, identical to fetchSessionOptions. The body
     * is still parsed as an envelope, so text that is not a valid envelope ends in the catch.
     */
    suspend fun fetchPlainText(ctx: b_2): l<ApiResponse<String?>, String> {
        var rawBody = ""
        return try {
            rawBody = g_2.f(ctx, jw.c_2.a)
            val json = ApiHolder.json
            val envelope = json.b(
                ApiResponse.serializer(n_2.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.b(
                    ApiResponse.serializer(r1_2.a.nullable),
                    rawBody
                )
            } else {
                ApiResponse(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            l(result, rawBody)
        } catch (e: Exception) {
            ErrorReporter2.logFailure(sdk, ctx, rawBody)
            ErrorReporter2.reportFailure(sdk, e)
        }
    }

    /**
     * Same two-pass decoding; on 200 the payload is decoded as a list of ResourceWrapper.
     */
    suspend fun fetchResourceWrappers(ctx: b_2): l<ApiResponse<List<ResourceWrapper>?>, String> {
        var rawBody = ""
        return try {
            rawBody = g_2.f(ctx, jw.c_2.a)
            val json = ApiHolder.json
            val envelope = json.b(
                ApiResponse.serializer(n_2.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.b(
                    ApiResponse.serializer(d_2(ResourceWrapper.serializer(), 0).nullable),
                    rawBody
                )
            } else {
                ApiResponse(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            l(result, rawBody)
        } catch (e: Exception) {
            ErrorReporter2.logFailure(sdk, ctx, rawBody)
            ErrorReporter2.reportFailure(sdk, e)
        }
    }

    /**
     * Same two-pass decoding, with a Review payload, identical to fetchAccountSettings.
     */
    suspend fun fetchReviews(ctx: b_2): l<ApiResponse<Review?>, String> {
        var rawBody = ""
        return try {
            rawBody = g_2.f(ctx, jw.c_2.a)
            val json = ApiHolder.json
            val envelope = json.b(
                ApiResponse.serializer(n_2.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.b(
                    ApiResponse.serializer(Review.serializer().nullable),
                    rawBody
                )
            } else {
                ApiResponse(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            l(result, rawBody)
        } catch (e: Exception) {
            ErrorReporter2.logFailure(sdk, ctx, rawBody)
            ErrorReporter2.reportFailure(sdk, e)
        }
    }

    /**
     * Same two-pass decoding, with a RedeemRecordEntity payload, identical to fetchSessionDetails.
     */
    suspend fun fetchRedeemRecords(ctx: b_2): l<ApiResponse<RedeemRecordEntity?>, String> {
        var rawBody = ""
        return try {
            rawBody = g_2.f(ctx, jw.c_2.a)
            val json = ApiHolder.json
            val envelope = json.b(
                ApiResponse.serializer(n_2.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.b(
                    ApiResponse.serializer(RedeemRecordEntity.serializer().nullable),
                    rawBody
                )
            } else {
                ApiResponse(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            l(result, rawBody)
        } catch (e: Exception) {
            ErrorReporter2.logFailure(sdk, ctx, rawBody)
            ErrorReporter2.reportFailure(sdk, e)
        }
    }

    /**
     * Same two-pass decoding as fetchSessionList, with a Product payload.
     */
    suspend fun fetchProduct(ctx: b_2): l<ApiResponse<Product?>, String> {
        var rawBody = ""
        return try {
            rawBody = g_2.f(ctx, jw.c_2.a)
            val json = ApiHolder.json
            val envelope = json.b(
                ApiResponse.serializer(n_2.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.b(
                    ApiResponse.serializer(Product.serializer().nullable),
                    rawBody
                )
            } else {
                ApiResponse(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            l(result, rawBody)
        } catch (e: Exception) {
            ErrorReporter2.logFailure(sdk, ctx, rawBody)
            ErrorReporter2.reportFailure(sdk, e)
        }
    }

    /**
     * Same two-pass decoding; on 200 the payload is decoded as a list of FileEntity.
     */
    suspend fun fetchFileEntities(ctx: b_2): l<ApiResponse<List<FileEntity>?>, String> {
        var rawBody = ""
        return try {
            rawBody = g_2.f(ctx, jw.c_2.a)
            val json = ApiHolder.json
            val envelope = json.b(
                ApiResponse.serializer(n_2.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.b(
                    ApiResponse.serializer(d_2(FileEntity.serializer(), 0).nullable),
                    rawBody
                )
            } else {
                ApiResponse(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            l(result, rawBody)
        } catch (e: Exception) {
            ErrorReporter2.logFailure(sdk, ctx, rawBody)
            ErrorReporter2.reportFailure(sdk, e)
        }
    }

    /**
     * Same two-pass decoding as fetchSessionList, with a MovieInfo payload.
     */
    suspend fun fetchMovieInfo(ctx: b_2): l<ApiResponse<MovieInfo?>, String> {
        var rawBody = ""
        return try {
            rawBody = g_2.f(ctx, jw.c_2.a)
            val json = ApiHolder.json
            val envelope = json.b(
                ApiResponse.serializer(n_2.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.b(
                    ApiResponse.serializer(MovieInfo.serializer().nullable),
                    rawBody
                )
            } else {
                ApiResponse(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            l(result, rawBody)
        } catch (e: Exception) {
            ErrorReporter2.logFailure(sdk, ctx, rawBody)
            ErrorReporter2.reportFailure(sdk, e)
        }
    }

    /**
     * Same two-pass decoding as fetchSessionList, with a ChannelConfig payload.
     */
    suspend fun fetchChannelConfig(ctx: b_2): l<ApiResponse<ChannelConfig?>, String> {
        var rawBody = ""
        return try {
            rawBody = g_2.f(ctx, jw.c_2.a)
            val json = ApiHolder.json
            val envelope = json.b(
                ApiResponse.serializer(n_2.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.b(
                    ApiResponse.serializer(ChannelConfig.serializer().nullable),
                    rawBody
                )
            } else {
                ApiResponse(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            l(result, rawBody)
        } catch (e: Exception) {
            ErrorReporter2.logFailure(sdk, ctx, rawBody)
            ErrorReporter2.reportFailure(sdk, e)
        }
    }

    /**
     * Same two-pass decoding; on 200 the payload is decoded as a list of SyncRecord.
     */
    suspend fun fetchSyncRecords(ctx: b_2): l<ApiResponse<List<SyncRecord>?>, String> {
        var rawBody = ""
        return try {
            rawBody = g_2.f(ctx, jw.c_2.a)
            val json = ApiHolder.json
            val envelope = json.b(
                ApiResponse.serializer(n_2.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.b(
                    ApiResponse.serializer(d_2(SyncRecord.serializer(), 0).nullable),
                    rawBody
                )
            } else {
                ApiResponse(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            l(result, rawBody)
        } catch (e: Exception) {
            ErrorReporter2.logFailure(sdk, ctx, rawBody)
            ErrorReporter2.reportFailure(sdk, e)
        }
    }

}
