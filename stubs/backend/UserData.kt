// Stands in for the app's backend: the signed-in user's side (notifications, coupons, orders,
// purchases, shelf, notes sync, cart, favourites, feedback), served by LocalBackend. Every path
// here needs a session; nothing is ever paid: only an order whose total is 0 (free books) completes.
package backend

import backend.LocalBackend.Companion.fail
import backend.LocalBackend.Companion.ok
import backend.LocalBackend.Companion.unauthorized
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

class UserData(private val store: StoreData) {

    /** [publishTime]: when it was published, in milliseconds (the app shows it as a Date). */
    class Notification(val id: Long, val type: Int, val title: String, val subTitle: String, val content: String, val publishedId: Long, val publishTime: Long = System.currentTimeMillis())

    class Coupon(val couponId: Long, val name: String, val amount: Float, val startTime: Long, val endTime: Long, val productIds: List<Long>?)

    class Purchase(val productId: Long, val orderId: Long, val orderDate: Long, val syncKey: Long)

    /** Times in seconds: [createTime] when it was placed, [payTime] when it was paid (0 while unpaid). */
    class Order(val orderId: Long, val productIds: List<Long>, val total: Float, val couponAmount: Float, val originalPrice: Float, var status: Int, var lastUpdateTime: Long, var payTime: Long = 0L, val createTime: Long = System.currentTimeMillis() / 1000)

    class Entry(val productId: Long, val createTime: Long, var status: Int, var lastUpdateTime: Long)

    class ShelfItem(val itemId: String, val resourceId: String, val createTime: Long, var status: Int, var syncKey: Long, var lastUpdateTime: Long)

    /** A thread; its and its messages' createTime in milliseconds (as the app formats them); [seen]: the messages the user has opened. */
    class Feedback(val feedbackId: Long, val createTime: Long, val messages: CopyOnWriteArrayList<JsonObject> = CopyOnWriteArrayList()) {
        @Volatile var seen = 0

        /** A reply (a message not of the user's, messageType 1) that the user has not opened yet. */
        val hasNewReply: Boolean get() = messages.drop(seen).any { it["messageType"]?.jsonPrimitive?.content != "1" }
    }

    /** One user's state. */
    class Account {
        val purchases = CopyOnWriteArrayList<Purchase>()
        val orders = CopyOnWriteArrayList<Order>()
        val cart = ConcurrentHashMap<Long, Entry>()
        val favorites = ConcurrentHashMap<Long, Entry>()
        val shelf = ConcurrentHashMap<String, ShelfItem>()
        val archives = ConcurrentHashMap<String, JsonObject>()
        val syncData = ConcurrentHashMap<String, JsonObject>()
        /** resourceId -> the reading position as the app reports it (resourceId, syncData) with its syncKey. */
        val progress = ConcurrentHashMap<String, JsonObject>()
        val readNotifications: MutableSet<Long> = ConcurrentHashMap.newKeySet()
        /** couponId -> 1 received, 2 used. */
        val coupons = ConcurrentHashMap<Long, Int>()
        val feedback = CopyOnWriteArrayList<Feedback>()
        /** productId -> the promotions (activityIds) of the user's latest quote of it, which its web purchase page sells it in. */
        val quotedActivities = ConcurrentHashMap<Long, List<Long>>()
    }

    private val accounts = ConcurrentHashMap<String, Account>()

    /** One counter for every sync key and id this backend hands out, so they only grow. */
    private val counter = AtomicLong(System.currentTimeMillis())

    private fun next(): Long = counter.incrementAndGet()

    private fun now(): Long = System.currentTimeMillis() / 1000

    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    /** The notices published to every user. */
    val notifications = CopyOnWriteArrayList(
        listOf(
            Notification(1, 1, "欢迎使用", "书城已开放", "欢迎来到书城，祝您阅读愉快。", 1),
            Notification(2, 2, "新书上架", "《星空下的物理》免费阅读", "《星空下的物理》已上架，可免费阅读。", 2),
        )
    )

    /** The tags a user picks from when writing feedback (tagId to name), the same for every entrance. */
    val feedbackTags = CopyOnWriteArrayList(listOf(1L to "功能建议", 2L to "阅读问题", 3L to "购买问题"))

    /** The coupons on offer: each user may receive each once. */
    val coupons = CopyOnWriteArrayList(
        listOf(
            Coupon(1, "新人礼券", 1f, now() - 86_400, now() + 30 * 86_400, null),
            Coupon(2, "文学专享券", 2f, now() - 86_400, now() + 7 * 86_400, listOf(1001L, 1002L)),
        )
    )

    /** Redeem codes on offer: code -> the product it gives; each code is good once. */
    val redeemCodes = ConcurrentHashMap(mapOf("READ-1003" to 1003L))

    fun account(userId: String): Account = accounts.getOrPut(userId) { Account() }

    fun owns(userId: String, productId: Long): Boolean = account(userId).purchases.any { it.productId == productId }

    fun isFavorite(userId: String, productId: Long): Boolean = account(userId).favorites[productId]?.status == 1

    fun inCart(userId: String, productId: Long): Boolean = account(userId).cart[productId]?.status == 1

    fun handle(request: LocalBackend.Request): LocalBackend.Reply? {
        val path = request.path
        val userPath = path.startsWith("/v1/user/") || path.startsWith("/v1/sync/") || path.startsWith("/v2/sync/") || path.startsWith("/v1/app/notification/") || path == "/v1/redeem/do"
        if (!userPath) return null
        val userId = request.userId ?: return unauthorized()
        val account = account(userId)
        val get = request.method == "GET"
        return when {
            // Notifications
            get && path.startsWith("/v1/app/notification/increment/") -> {
                val min = path.substringAfterLast('/').toLongOrNull() ?: 0L
                val types = request.param("type").orEmpty().split(',').mapNotNull { it.trim().toIntOrNull() }.filter { it != 0 } // "0": every type (the app sends it when it names none)
                ok(JsonArray(notifications.filter { it.publishedId > min && (types.isEmpty() || it.type in types) }.map { n ->
                    buildJsonObject {
                        put("id", n.id); put("title", n.title); put("subTitle", n.subTitle); put("cover", "")
                        put("read", if (n.id in account.readNotifications) 1 else 0); put("status", 1); put("type", n.type)
                        put("allowShare", 0); put("showMethod", 2); put("lastUpdateTime", n.publishTime); put("publishedId", n.publishedId)
                    }
                }))
            }
            get && path == "/v1/app/notification/status" ->
                ok(JsonArray(notifications.groupBy { it.type }.map { (type, list) ->
                    buildJsonObject { put("type", type); put("unreadCount", list.count { it.id !in account.readNotifications }) }
                }))
            get && path.startsWith("/v1/app/notification/detail/") -> {
                val n = notifications.firstOrNull { it.id == path.substringAfterLast('/').toLongOrNull() } ?: return fail(404, "notification not found")
                account.readNotifications += n.id
                ok(buildJsonObject {
                    put("id", n.id); put("title", n.title); put("subTitle", n.subTitle); put("content", n.content)
                    put("url", ""); put("allowShare", 0); put("dialogContent", ""); put("showMethod", 2); put("type", n.type)
                })
            }
            !get && path == "/v1/app/notification/mark-read" -> {
                notifications.forEach { account.readNotifications += it.id }
                ok(JsonPrimitive(""))
            }

            // Coupons
            get && path == "/v1/user/coupons/count" -> {
                val status = request.int("status", 1)
                ok(buildJsonObject { put("count", coupons.count { couponStatus(account, it) == status }) })
            }
            !get && path == "/v1/user/coupons/receive" -> {
                val coupon = coupons.firstOrNull { it.couponId == request.long("couponId") } ?: return fail(404, "coupon not found")
                if (couponStatus(account, coupon) != 0) return fail(400, "coupon not available")
                account.coupons[coupon.couponId] = 1
                ok(JsonPrimitive(""))
            }
            get && path.startsWith("/v1/user/coupons/") -> {
                val status = path.substringAfterLast('/').toIntOrNull() ?: return fail(400, "bad status")
                val minId = request.long("id")
                ok(JsonArray(coupons.sortedBy { it.couponId }.filter { it.couponId > minId && couponStatus(account, it) == status }.map { c -> couponJson(c, status) }))
            }

            // Orders and purchases
            get && path == "/v1/user/order/list" -> {
                val since = request.long("lastUpdateTime")
                ok(JsonArray(account.orders.filter { it.lastUpdateTime > since }.map { orderJson(it, userId) }))
            }
            !get && path == "/v1/user/order/create" -> createOrder(userId, account, request.body)
            // The checkout quote (the app's PaymentAmountEntity) for the products of the request (PaymentAmountRequest):
            // the user's usable coupons for them, the chosen one (the request's couponIds; with none and trialCalType 0,
            // the largest; none when the price is nothing) marked selected and taken off the price. originalPrice less activityAmount (all that is off the
            // books' original prices) is what the books cost before the coupon, as the order screen's Total shows it.
            !get && path == "/v1/user/payment/amount" -> {
                val body = runCatching { json.parseToJsonElement(request.body).jsonObject }.getOrNull()
                val ids = (body?.get("productIds") as? JsonArray)?.mapNotNull { it.jsonPrimitive.longOrNull }.orEmpty()
                val books = ids.map { store.book(it) ?: return fail(404, "product not found") }
                if (books.isEmpty()) return fail(400, "no products")
                // A book in a current promotion of the request's activityIds is quoted at the promotion's price.
                val activityIds = (body?.get("activityIds") as? JsonArray)?.mapNotNull { it.jsonPrimitive.longOrNull }.orEmpty()
                books.forEach { account.quotedActivities[it.productId] = activityIds }
                val price = books.sumOf { store.price(it, activityIds).toDouble() }.toFloat()
                val usable = coupons.filter { c -> couponStatus(account, c) == 1 && (c.productIds == null || books.any { it.productId in c.productIds }) }
                val asked = (body?.get("couponIds") as? JsonArray)?.mapNotNull { it.jsonPrimitive.longOrNull }.orEmpty()
                val mode = (body?.get("trialCalType") as? JsonPrimitive)?.content?.toIntOrNull() ?: 0
                val chosen = if (price <= 0f) null else if (asked.isNotEmpty()) usable.firstOrNull { it.couponId in asked }
                    else if (mode == 0) usable.maxByOrNull { it.amount } else null
                val couponAmount = chosen?.amount?.coerceAtMost(price) ?: 0f
                ok(buildJsonObject {
                    put("actualAmount", price - couponAmount); put("couponAmount", couponAmount)
                    put("activities", store.quotedActivities(books, activityIds)); put("activityAmount", books.sumOf { it.originalPrice.toDouble() }.toFloat() - price)
                    put("coupons", JsonArray(usable.map { c -> JsonObject(couponJson(c, 1) + ("selected" to JsonPrimitive(if (c === chosen) 1 else 0))) }))
                    put("originalPrice", books.sumOf { it.originalPrice.toDouble() }.toFloat()); put("currency", "USD")
                    put("accountedProducts", JsonArray(books.map { b ->
                        buildJsonObject {
                            put("productId", b.productId); put("resourceId", b.resourceId); put("title", b.title); put("cover", b.cover)
                            put("price", store.price(b, activityIds)); put("originalPrice", b.originalPrice); put("currency", "USD")
                            put("purchased", if (owns(userId, b.productId)) 1 else 0)
                        }
                    }))
                })
            }
            !get && path == "/v1/user/order/cancel" -> {
                val order = account.orders.firstOrNull { it.orderId == request.long("orderId") } ?: return fail(404, "order not found")
                if (order.status != ORDER_UNPAID) return fail(400, "order cannot be cancelled")
                order.status = ORDER_CANCELLED
                order.lastUpdateTime = next()
                ok(JsonPrimitive(1))
            }
            get && path == "/v1/user/order/paymentStatus" -> {
                val order = account.orders.firstOrNull { it.orderId == request.long("orderId") } ?: return fail(404, "order not found")
                ok(buildJsonObject { put("orderId", order.orderId.toString()); put("status", order.status) })
            }
            // Redeem (the app's RedeemResult): the code's book becomes the user's, as a purchase.
            !get && path == "/v1/redeem/do" -> {
                val code = request.param("redeemCode")?.trim().orEmpty()
                val book = redeemCodes[code]?.let { store.book(it) } ?: return fail(400, "兑换码无效")
                if (owns(userId, book.productId)) return fail(400, "您已拥有此书")
                redeemCodes.remove(code)
                account.purchases += Purchase(book.productId, next(), now(), next())
                // The redeemed book goes on the user's shelf too (the app shows the shelf next).
                putOnShelf(account, book)
                ok(buildJsonObject { put("books", JsonArray(listOf(JsonPrimitive(book.title)))); put("removedBooks", JsonArray(emptyList())) })
            }
            get && path == "/v1/user/purchasedList" -> {
                val since = request.long("lastSyncKey")
                ok(JsonArray(account.purchases.filter { it.syncKey > since }.mapNotNull { p ->
                    val book = store.book(p.productId) ?: return@mapNotNull null
                    buildJsonObject {
                        put("resourceId", book.resourceId); put("orderId", p.orderId); put("orderDate", p.orderDate)
                        put("purchasedSyncKey", p.syncKey); put("resourceDetail", resourceJson(book, p.syncKey))
                    }
                }))
            }
            get && path == "/v1/user/updatedResourceList" -> {
                val since = request.long("lastSyncKey")
                ok(JsonArray(account.purchases.filter { it.syncKey > since }.mapNotNull { p -> store.book(p.productId)?.let { resourceJson(it, p.syncKey) } }))
            }

            // Shelf
            get && path == "/v1/sync/shelf/list" -> {
                val itemKey = request.long("itemSyncKey")
                val archiveKey = request.long("archiveSyncKey")
                ok(buildJsonObject {
                    put("items", JsonArray(account.shelf.values.filter { it.syncKey > itemKey }.sortedBy { it.syncKey }.map { shelfJson(it, userId) }))
                    put("archives", JsonArray(account.archives.values.filter { (it["syncKey"]?.jsonPrimitive?.longOrNull ?: 0L) > archiveKey }))
                })
            }
            !get && (path == "/v1/sync/shelf/resource/add" || path == "/v1/sync/shelf/resource/remove") -> {
                val ids = request.param("resourceIds").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
                if (ids.isEmpty() || ids.any { store.bookByResource(it) == null }) return fail(404, "resource not found")
                val adding = path.endsWith("/add")
                for (id in ids) {
                    val item = account.shelf.getOrPut(id) { ShelfItem("item-" + next(), id, now(), 0, 0, 0) }
                    item.status = if (adding) 1 else 0
                    item.syncKey = next()
                    item.lastUpdateTime = now()
                }
                ok(JsonObject(emptyMap()))
            }
            // The details (with the files) of the shelf's resources named in batchData (a JSON array of resource ids);
            // the full file only of a book the user owns.
            !get && path == "/v1/sync/shelf/resource/update" -> {
                val ids = parseBatch(request).map { it.jsonPrimitive.content }
                ok(JsonArray(ids.mapNotNull { id -> store.bookByResource(id)?.let { resourceJson(it, account.shelf[id]?.syncKey ?: 0L, owns(userId, it.productId)) } }))
            }
            !get && path == "/v1/sync/shelf/updateArchive" -> {
                for (element in parseBatch(request)) {
                    val archive = element.jsonObject
                    val clientId = archive["clientArchiveId"]?.jsonPrimitive?.content ?: return fail(400, "clientArchiveId missing")
                    val remoteId = account.archives[clientId]?.get("archiveId") ?: JsonPrimitive("archive-" + next())
                    account.archives[clientId] = JsonObject(archive + mapOf("archiveId" to remoteId, "syncKey" to JsonPrimitive(next()), "lastUpdateTime" to JsonPrimitive(now())))
                }
                ok(JsonObject(emptyMap()))
            }

            // Notes, bookmarks and reading progress records
            // An uploaded record (the app's SyncData) is kept as the download sends it: its payload
            // (dataValue) as syncData, under the remoteId of the record with its dataType and
            // dataId, or a new one. The answer is each kept record (SyncDataEntity).
            !get && path == "/v1/sync/upload" -> {
                val saved = parseBatch(request).map { element ->
                    val record = element.jsonObject
                    fun text(name: String) = record[name]?.jsonPrimitive?.contentOrNull.orEmpty()
                    val remoteId = text("remoteId").takeIf { it.isNotEmpty() }
                        ?: account.syncData.values.firstOrNull { text("dataId") == it["dataId"]?.jsonPrimitive?.content && text("dataType") == it["dataType"]?.jsonPrimitive?.content }?.get("remoteId")?.jsonPrimitive?.content
                        ?: ("data-" + next())
                    val stored = syncRecord(text("dataId"), text("dataType"), remoteId, record["dataStatus"]?.jsonPrimitive?.intOrNull ?: 0,
                        text("dataValue"), text("resourceId"), record["lastUpdateTime"]?.jsonPrimitive?.longOrNull ?: 0L)
                    account.syncData[remoteId] = stored
                    stored
                }
                ok(JsonArray(saved))
            }
            // Reading positions: the report takes the app's batch (resourceId, syncData) and answers
            // code 0 for each position kept; the list gives the positions kept after lastSyncKey.
            !get && path == "/v2/sync/progress/report" -> {
                val batch = request.param("batchData") ?: LocalBackend.parseForm(request.body)["batchData"] ?: return fail(400, "batchData missing")
                val entries = runCatching { json.parseToJsonElement(batch).jsonArray.map { it.jsonObject } }.getOrElse { return fail(400, "bad batchData") }
                ok(JsonArray(entries.map { entry ->
                    val resourceId = entry["resourceId"]?.jsonPrimitive?.contentOrNull.orEmpty()
                    account.progress[resourceId] = buildJsonObject {
                        put("resourceId", resourceId); put("syncData", entry["syncData"]?.jsonPrimitive?.contentOrNull.orEmpty()); put("syncKey", next())
                    }
                    buildJsonObject { put("code", 0); put("resourceId", resourceId); put("message", "") }
                }))
            }
            get && path == "/v2/sync/progress/list" -> {
                val since = request.long("lastSyncKey")
                ok(JsonArray(account.progress.values.filter { (it["syncKey"]?.jsonPrimitive?.long ?: 0L) > since }
                    .sortedBy { it["syncKey"]?.jsonPrimitive?.long ?: 0L }))
            }
            get && path == "/v1/sync/download" -> {
                val since = request.long("lastSyncKey")
                val type = request.param("dataType")
                val limit = request.int("limit", 100).coerceAtLeast(1)
                ok(JsonArray(account.syncData.values
                    .filter { (it["syncKey"]?.jsonPrimitive?.long ?: 0L) > since && (type == null || it["dataType"]?.jsonPrimitive?.content == type) }
                    .sortedBy { it["syncKey"]?.jsonPrimitive?.long ?: 0L }
                    .take(limit)))
            }

            // Cart and favourites
            get && path == "/v1/user/cart/list" -> {
                val since = request.long("lastUpdateTime")
                val entries = account.cart.values.filter { it.lastUpdateTime > since }.mapNotNull { e -> store.book(e.productId)?.let { e to it } }
                ok(JsonArray(entries.groupBy { it.second.publisherId }.map { (publisherId, list) ->
                    buildJsonObject {
                        put("publisherId", publisherId)
                        put("publisherName", list.first().second.publisherName)
                        put("products", JsonArray(list.map { (e, book) -> cartJson(e, book, userId) }))
                    }
                }))
            }
            !get && (path == "/v1/user/cart/add" || path == "/v1/user/favorite/add") -> {
                val book = store.book(request.long("productId")) ?: return fail(404, "product not found")
                if (path.startsWith("/v1/user/cart") && owns(userId, book.productId)) return fail(400, "already purchased")
                val entries = if (path.startsWith("/v1/user/cart")) account.cart else account.favorites
                val entry = entries.getOrPut(book.productId) { Entry(book.productId, now(), 0, 0) }
                entry.status = 1
                entry.lastUpdateTime = next()
                ok(JsonPrimitive(""))
            }
            !get && (path == "/v1/user/cart/remove" || path == "/v1/user/favorite/remove") -> {
                val entries = if (path.startsWith("/v1/user/cart")) account.cart else account.favorites
                val entry = entries[request.long("productId")] ?: return fail(404, "not in the list")
                entry.status = 0
                entry.lastUpdateTime = next()
                ok(JsonPrimitive(""))
            }
            get && path == "/v1/user/favorite/count" -> ok(JsonPrimitive(account.favorites.values.count { it.status == 1 }))
            get && path == "/v1/user/favorite/list" -> {
                val since = request.long("lastUpdateTime")
                ok(JsonArray(account.favorites.values.filter { it.lastUpdateTime > since }.mapNotNull { e ->
                    store.book(e.productId)?.let { book ->
                        buildJsonObject {
                            put("id", e.productId); put("productId", book.productId); put("title", book.title); put("cover", book.cover)
                            put("author", book.author); put("currency", "USD"); put("currentPrice", book.price)
                            put("originalPrice", book.originalPrice); put("priceCNY", book.priceCNY); put("discount", book.discount)
                            put("isPurchased", if (owns(userId, book.productId)) 1 else 0); put("status", e.status)
                            put("lastUpdateTime", e.lastUpdateTime); put("createTime", e.createTime)
                        }
                    }
                }))
            }

            // Feedback
            get && path == "/v1/user/feedback/list" ->
                ok(JsonArray(account.feedback.map { f ->
                    val last = f.messages.last()
                    buildJsonObject {
                        put("feedbackId", f.feedbackId); put("hasNewMessage", if (f.hasNewReply) 1 else 0)
                        put("replyCount", f.messages.count { it["messageType"]?.jsonPrimitive?.content != "1" })
                        put("messageText", last["messageText"] ?: JsonPrimitive("")); put("createTime", f.createTime)
                        put("lastReplyTime", last["createTime"] ?: JsonPrimitive(f.createTime))
                    }
                }))
            get && path == "/v1/user/feedback/tags" -> ok(JsonArray(feedbackTags.mapIndexed { i, (tagId, name) ->
                buildJsonObject { put("tagId", tagId); put("tagName", name); put("displayOrder", i + 1) }
            }))
            get && path == "/v1/user/feedback/status" -> ok(buildJsonObject { put("feedbackStatus", if (account.feedback.any { it.hasNewReply }) 1 else 0) })
            !get && path == "/v1/user/feedback/save" -> {
                val entity = runCatching { json.parseToJsonElement(request.body).jsonObject }.getOrNull() ?: return fail(400, "bad feedback")
                val text = entity["messageText"]?.jsonPrimitive?.content.orEmpty()
                if (text.isBlank()) return fail(400, "empty message")
                val feedbackId = entity["feedbackId"]?.jsonPrimitive?.longOrNull ?: 0L
                val thread = if (feedbackId == 0L) Feedback(next(), System.currentTimeMillis()).also { account.feedback += it }
                else account.feedback.firstOrNull { it.feedbackId == feedbackId } ?: return fail(404, "feedback not found")
                thread.messages += buildJsonObject {
                    put("id", next()); put("feedbackId", thread.feedbackId); put("messageType", 1)
                    put("messageText", text); put("createTime", System.currentTimeMillis())
                }
                ok(JsonPrimitive(thread.feedbackId.toString()))
            }
            get && path.matches(Regex("/v1/user/feedback/\\d+")) -> {
                val thread = account.feedback.firstOrNull { it.feedbackId == path.substringAfterLast('/').toLong() } ?: return fail(404, "feedback not found")
                thread.seen = thread.messages.size
                ok(JsonArray(thread.messages.toList()))
            }
            else -> null
        }
    }

    /** 0 not received, 1 usable, 2 used, 3 expired (the app's CouponStatus). */
    private fun couponStatus(account: Account, coupon: Coupon): Int {
        val held = account.coupons[coupon.couponId]
        return when {
            held == 2 -> 2
            now() > coupon.endTime -> if (held == null) -1 else 3
            held == 1 -> 1
            else -> 0
        }
    }

    /**
     * A note or bookmark record as this backend keeps it and sends it (SyncDataEntity, SyncData):
     * [payload] is the item's URL-encoded JSON, with a new syncKey.
     */
    fun syncRecord(dataId: String, dataType: String, remoteId: String, dataStatus: Int, payload: String, resourceId: String, lastUpdateTime: Long) =
        buildJsonObject {
            put("dataId", dataId); put("dataType", dataType); put("remoteId", remoteId); put("conflictRemoteId", "")
            put("syncKey", next()); put("dataStatus", dataStatus); put("operationType", 0); put("data", "")
            put("syncData", payload); put("resourceId", resourceId); put("lastUpdateTime", lastUpdateTime)
        }

    private fun couponJson(c: Coupon, status: Int) = buildJsonObject {
        put("couponId", c.couponId); put("couponName", c.name); put("couponAmount", c.amount)
        put("availableStartTime", c.startTime); put("availableEndTime", c.endTime); put("status", status)
        put("scope", if (c.productIds == null) 0 else 1)
        c.productIds?.let { ids -> put("productIds", JsonArray(ids.map(::JsonPrimitive))) }
    }

    private fun parseBatch(request: LocalBackend.Request): List<JsonElement> {
        val raw = request.param("batchData") ?: throw IllegalArgumentException("batchData missing")
        return runCatching { json.parseToJsonElement(raw).jsonArray.toList() }.getOrElse { throw IllegalArgumentException("bad batchData") }
    }

    /**
     * A new order for the products of the request (CreateOrderRequest: productIds, couponIds). The
     * total is the backend's own: the products' prices less the coupon. An order that costs
     * something stays unpaid (no payment provider here completes one); a free order is done at once,
     * its books the user's and on the shelf.
     */
    private fun createOrder(userId: String, account: Account, body: String): LocalBackend.Reply {
        val request = runCatching { json.parseToJsonElement(body).jsonObject }.getOrNull() ?: return fail(400, "bad order")
        val ids = (request["productIds"] as? JsonArray)?.mapNotNull { it.jsonPrimitive.longOrNull }.orEmpty()
        val books = ids.map { store.book(it) ?: return fail(404, "product not found") }
        if (books.isEmpty()) return fail(400, "no products")
        if (books.any { owns(userId, it.productId) }) return fail(400, "already purchased")
        val activityIds = (request["activityIds"] as? JsonArray)?.mapNotNull { it.jsonPrimitive.longOrNull }.orEmpty()
        val price = books.sumOf { store.price(it, activityIds).toDouble() }.toFloat()
        val coupon = (request["couponIds"] as? JsonArray)?.firstOrNull()?.jsonPrimitive?.longOrNull
            ?.let { id -> coupons.firstOrNull { it.couponId == id } ?: return fail(404, "coupon not found") }
        if (coupon != null && couponStatus(account, coupon) != 1) return fail(400, "coupon not usable")
        if (coupon?.productIds != null && books.none { it.productId in coupon.productIds }) return fail(400, "coupon not usable")
        val couponAmount = coupon?.amount?.coerceAtMost(price) ?: 0f
        val total = price - couponAmount
        val order = Order(next(), ids, total, couponAmount, books.sumOf { it.originalPrice.toDouble() }.toFloat(), ORDER_UNPAID, next())
        account.orders += order
        if (total <= 0f) {
            order.status = ORDER_PAID
            order.payTime = now()
            coupon?.takeIf { couponAmount > 0f }?.let { account.coupons[it.couponId] = 2 }
            books.forEach { account.purchases += Purchase(it.productId, order.orderId, now(), next()); putOnShelf(account, it) }
            books.forEach { account.cart[it.productId]?.apply { status = 0; lastUpdateTime = next() } }
        }
        return ok(JsonPrimitive(order.orderId.toString()))
    }

    /** Puts [book] on the user's shelf, as a redeem or a completed order does. */
    private fun putOnShelf(account: Account, book: StoreData.Book) {
        account.shelf.getOrPut(book.resourceId) { ShelfItem("item-" + next(), book.resourceId, now(), 0, 0, 0) }
            .apply { status = 1; syncKey = next(); lastUpdateTime = now() }
    }

    private fun orderJson(order: Order, userId: String) = buildJsonObject {
        val books = order.productIds.mapNotNull { store.book(it) }
        put("orderName", books.joinToString("、") { it.title })
        put("titles", JsonArray(books.map { JsonPrimitive(it.title) }))
        put("totalAmount", order.total)
        put("couponAmount", order.couponAmount)
        put("originalPrice", order.originalPrice)
        put("currency", "USD")
        put("lastUpdateTime", order.lastUpdateTime)
        put("payTime", if (order.payTime > 0) order.payTime else order.createTime) // seconds: the order's time, when it was paid or else placed
        if (order.status == ORDER_PAID && order.total <= 0f) put("payMethod", "免费") // the method name the app maps to "free"
        put("orderId", order.orderId.toString())
        put("status", order.status)
        put("type", 0) // a book order (type 1 is a gift-card recharge, which has no products)
        put("userId", userId)
        put("resourceIds", books.joinToString(",") { it.resourceId })
        put("products", JsonArray(books.map { book ->
            buildJsonObject {
                put("productId", book.productId); put("title", book.title); put("cover", book.cover); put("price", book.price); put("count", 1)
            }
        }))
    }

    private fun resourceJson(book: StoreData.Book, syncKey: Long, full: Boolean = true) = buildJsonObject {
        put("resourceId", book.resourceId)
        put("resourceTypeId", "book")
        put("name", book.title)
        put("description", book.description)
        put("cover", book.cover)
        put("language", book.language)
        put("status", 1)
        put("syncKey", syncKey)
        put("files", store.files.filesJson(book, full))
        put("authors", JsonArray(listOf(buildJsonObject { put("id", book.authorId); put("authorId", book.authorId); put("name", book.author) })))
        put("categories", JsonArray(store.categories.filter { it.id == book.categoryId }.map { c -> buildJsonObject { put("id", c.id); put("name", c.name) } }))
        put("productId", book.productId)
        put("price", book.price)
        put("originalPrice", book.originalPrice)
        put("trialPercent", book.trialPercent)
        put("trialAvailable", book.trialPercent > 0)
    }

    private fun shelfJson(item: ShelfItem, userId: String) = buildJsonObject {
        val book = store.bookByResource(item.resourceId)
        put("itemId", item.itemId)
        put("resourceId", item.resourceId)
        put("resourceName", book?.title.orEmpty())
        put("resourceTypeId", "book")
        put("ownershipType", if (book != null && owns(userId, book.productId)) "purchased" else "trial")
        put("trialPercent", book?.trialPercent ?: 0)
        put("trialAvailable", (book?.trialPercent ?: 0) > 0)
        put("cover", book?.cover.orEmpty())
        put("status", item.status)
        put("syncKey", item.syncKey)
        put("createTime", item.createTime)
        put("lastUpdateTime", item.lastUpdateTime)
    }

    private fun cartJson(entry: Entry, book: StoreData.Book, userId: String) = buildJsonObject {
        put("id", entry.productId)
        put("productId", book.productId)
        put("cover", book.cover)
        put("title", book.title)
        put("authors", JsonArray(listOf(buildJsonObject { put("id", book.authorId); put("authorId", book.authorId); put("name", book.author) })))
        put("currency", "USD")
        put("putInPrice", book.price)
        put("priceCNY", book.priceCNY)
        put("currentPrice", book.price)
        put("originalPrice", book.originalPrice)
        put("discount", book.discount)
        put("isPurchased", if (owns(userId, book.productId)) 1 else 0)
        put("status", entry.status)
        put("lastUpdateTime", entry.lastUpdateTime)
        put("createTime", entry.createTime)
        put("publisherId", book.publisherId)
        put("publisherName", book.publisherName)
    }

    companion object {
        const val ORDER_UNPAID = 0
        const val ORDER_PAID = 1
        const val ORDER_CANCELLED = 2
    }
}
