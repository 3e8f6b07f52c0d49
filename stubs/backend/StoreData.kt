// Stands in for the app's backend: the store's side (catalogue, categories, store home widgets, product
// lists, detail, search, suggestions, system parameters, version check and update file), served by LocalBackend.
package backend

import backend.LocalBackend.Companion.fail
import backend.LocalBackend.Companion.ok
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** The store's catalogue, seeded at start with a few books in a few categories. */
class StoreData {

    class Category(val id: Long, val parentId: Long, val name: String, val description: String, val displayOrder: Int, val publishId: Long)

    class Book(
        val productId: Long,
        val resourceId: String,
        val title: String,
        val authorId: Long,
        val author: String,
        val publisherId: Long,
        val publisherName: String,
        val categoryId: Long,
        val price: Float,
        val originalPrice: Float,
        val language: String,
        val description: String,
        val publishId: Long,
        val trialPercent: Int,
        val fileSize: Long,
    ) {
        val fileId: String get() = "file-$resourceId"
        val cover: String get() = "covers/$resourceId.jpg"
        val priceCNY: Float get() = Math.round(price * 720f) / 100f
        /** The price as a share of the original price (0.8 is 20% off), as the app reads a discount; 1 when not reduced. */
        val discount: Float get() = if (originalPrice > 0f && price < originalPrice) Math.round(price / originalPrice * 100f) / 100f else 1f
        /** 0 when the publisher does not let the book be read aloud. */
        var allowTts: Int = 1
    }

    /** Top-level categories have parent -1, as the app's category queries select them. */
    val categories = CopyOnWriteArrayList(
        listOf(
            Category(1, -1, "文学", "小说、散文与诗歌", 1, 1),
            Category(2, -1, "历史", "历史与传记", 2, 2),
            Category(3, -1, "科普", "科学与自然", 3, 3),
        )
    )

    val books = CopyOnWriteArrayList(
        listOf(
            Book(1001, "res-1001", "山间笔记", 501, "林远", 301, "青川出版社", 1, 4.99f, 6.99f, "zh-Hans", "一位旅人在山中一年的随笔。", 11, 10, 812_000),
            Book(1002, "res-1002", "海边的灯塔", 502, "周澄", 301, "青川出版社", 1, 3.99f, 3.99f, "zh-Hans", "灯塔看守人与小镇的故事。", 12, 10, 640_000),
            Book(1003, "res-1003", "古道行旅", 503, "沈知行", 302, "远帆书局", 2, 5.99f, 7.99f, "zh-Hans", "沿古商道走过的城镇与人物。", 13, 15, 1_204_000),
            Book(1004, "res-1004", "星空下的物理", 504, "韩启明", 302, "远帆书局", 3, 0f, 0f, "zh-Hans", "写给所有人的物理入门，免费阅读。", 14, 100, 956_000),
            Book(1005, "res-1005", "The River Clock", 505, "Anna Marsh", 303, "Harbor Lane Books", 3, 2.99f, 4.99f, "en", "How rivers kept time before clocks.", 15, 10, 702_000),
        )
    )

    /** The books' files (download address, file, key). */
    val files = BookFiles(this)

    /** The search box's suggested keywords. */
    val keywords = CopyOnWriteArrayList(listOf("山", "灯塔", "历史", "物理"))

    /** A help-centre article (the app's HelpArticleEntity) in the FAQ group [groupId]. */
    class HelpArticle(val id: Long, val groupId: Long, val title: String, val content: String, val createTime: Long)

    /** The help centre's FAQ groups (id -> title) and their articles, in Simplified Chinese. */
    val helpGroups = linkedMapOf(1L to "账户与购买", 2L to "阅读")
    val helpArticles = CopyOnWriteArrayList(
        listOf(
            HelpArticle(11, 1, "如何购买书籍", "<p>在书籍详情页点击购买，完成支付后书籍会出现在已购列表。</p>", 1_700_000_000),
            HelpArticle(12, 1, "忘记密码怎么办", "<p>在登录页点击忘记密码，按提示重设。</p>", 1_700_000_100),
            HelpArticle(21, 2, "如何添加笔记", "<p>阅读时长按文字，选择笔记即可添加。</p>", 1_700_000_200),
        )
    )

    /** A published version of the app (the app's UpgradeEntity), downloaded as the update file [fileId]. */
    class AppRelease(val versionCode: Int, val versionName: String, val description: String, val updateType: Int, val fileId: String)

    /** The newest published version of the app (none at start) and the update files held, by file id. */
    @Volatile var appRelease: AppRelease? = null
    val appFiles = java.util.concurrent.ConcurrentHashMap<String, ByteArray>()

    /** Where this backend is reached ("http://127.0.0.1:PORT"): the download addresses it hands out point here. */
    @Volatile var baseUrl = ""

    /**
     * The app's system parameters (name -> value), its config entries: the order screen offers card, Alipay and
     * PayPal while their "paymethod_*_disable" entry is "0" (the payments themselves stay unpaid here).
     */
    val systemParams = java.util.concurrent.ConcurrentHashMap(
        mapOf("paymethod_card_disable" to "0", "paymethod_alipay_disable" to "0", "paymethod_paypal_disable" to "0")
    )

    /** A store home row (containerKey "banner", "leftRightItems" or "upDownItems") and the list it shows. */
    class Widget(val containerId: Long, val containerKey: String, val title: String, val displayOrder: Int, val dataSource: String, val typeKey: String)

    /** The store home (homeType 1) in Simplified Chinese; each row has one version (code 1) and one detail. */
    val widgets = CopyOnWriteArrayList(
        listOf(
            Widget(1, "banner", "精选", 1, "/v1/store/suggestProducts/recommend", "recommend"),
            Widget(2, "leftRightItems", "新书上架", 2, "/v1/store/suggestProducts/new", "new"),
            Widget(3, "upDownItems", "全部书籍", 3, "/v1/store/suggestProducts/all", "all"),
        )
    )

    /** Each book's table of contents (the detail's "toc"), one chapter a line. */
    val contents = java.util.concurrent.ConcurrentHashMap(
        mapOf(
            1001L to "第一章 春山\n第二章 夏雨\n第三章 秋林\n第四章 冬雪",
            1002L to "第一章 灯塔\n第二章 小镇\n第三章 风暴",
            1003L to "第一章 出关\n第二章 驿站\n第三章 绿洲\n第四章 归途",
            1004L to "第一章 光\n第二章 引力\n第三章 星辰",
            1005L to "Chapter 1 The Source\nChapter 2 The Mill\nChapter 3 The Sea",
        )
    )

    /** A package: one product that sells other products together (the detail's "subProducts"). */
    val packages = java.util.concurrent.ConcurrentHashMap(mapOf(1006L to listOf(1001L, 1002L)))

    init {
        books += Book(1006, "res-1006", "青川文丛（套装共2册）", 501, "林远", 301, "青川出版社", 1, 7.99f, 10.98f, "zh-Hans", "《山间笔记》与《海边的灯塔》合集。", 10, 0, 0)
    }

    /** A promotion (the app's ProductActivityEntity): its products sell at [discount] of their price from [startTime] to [endTime] (ms). */
    class Promotion(val id: Long, val title: String, val subTitle: String, val description: String, val startTime: Long, val endTime: Long, val discount: Float, val productIds: List<Long>)

    val promotions = CopyOnWriteArrayList(
        listOf(Promotion(1, "春日读书节", "精选好书八折", "活动期间，活动内的书籍一律八折。", 1_767_268_800_000, 1_830_254_400_000, 0.8f, listOf(1006, 1003, 1005)))
    )

    /** Whether [promotion] runs now: started and not yet ended. */
    fun isCurrent(promotion: Promotion): Boolean = System.currentTimeMillis() in promotion.startTime..promotion.endTime

    /** [book]'s price at [promotion]'s discount. */
    fun promotionPrice(book: Book, promotion: Promotion): Float = Math.round(book.price * promotion.discount * 100f) / 100f

    /** The current promotion among [activityIds] that holds [book] and sells it the cheapest; null when none does. */
    private fun promotionOf(book: Book, activityIds: List<Long>): Promotion? =
        promotions.filter { it.id in activityIds && book.productId in it.productIds && isCurrent(it) }.minByOrNull { promotionPrice(book, it) }

    /** [book]'s price under its promotion among [activityIds]; else its own price. */
    fun price(book: Book, activityIds: List<Long>): Float = promotionOf(book, activityIds)?.let { promotionPrice(book, it) } ?: book.price

    /** The promotions of [books] among [activityIds] as a quote lists them (the app's ActivityEntity), one a book. */
    fun quotedActivities(books: List<Book>, activityIds: List<Long>): JsonArray =
        JsonArray(books.mapNotNull { book -> promotionOf(book, activityIds)?.let { activityJson(it, book) } })

    fun book(productId: Long): Book? = books.firstOrNull { it.productId == productId }

    fun bookByResource(resourceId: String): Book? = books.firstOrNull { it.resourceId == resourceId }

    /** Answers the store's paths; null for any other path. [users] gives the caller's own flags on a product. */
    fun handle(request: LocalBackend.Request, users: UserData): LocalBackend.Reply? {
        val path = request.path
        if (request.method != "GET") return null
        return when {
            path == "/v1/store/category/list" -> ok(JsonArray(categories.filter { it.publishId > request.long("lastPublishId") }.map(::categoryJson)))
            path == "/v1/store/category/productCount" -> {
                val ids = request.param("categoryIds").orEmpty().split(',').mapNotNull { it.trim().toLongOrNull() }
                ok(JsonArray(ids.map { id -> buildJsonObject { put("categoryId", id); put("productCount", books.count { it.categoryId == id }) } }))
            }
            path.startsWith("/v1/store/product/list/") -> {
                val categoryId = path.substringAfterLast('/').toLongOrNull() ?: return fail(400, "bad category id")
                ok(page(books.filter { it.categoryId == categoryId }, request.int("page", 1), request.int("pageSize", PAGE_SIZE), request.userId, users))
            }
            path == "/v1/store/product/filter" -> {
                // The app sends -1 for a filter it leaves unset (ProductFilterEntity's defaults).
                var found: List<Book> = books
                request.param("categoryId")?.toLongOrNull()?.takeIf { it >= 0 }?.let { id -> found = found.filter { it.categoryId == id } }
                request.param("language")?.takeIf { it.isNotEmpty() }?.let { lang -> found = found.filter { it.language == lang } }
                request.param("publisherId")?.toLongOrNull()?.takeIf { it >= 0 }?.let { id -> found = found.filter { it.publisherId == id } }
                request.param("editorId")?.toLongOrNull()?.takeIf { it >= 0 }?.let { id -> found = found.filter { it.authorId == id } }
                ok(page(sorted(found, request.param("orderField")), request.int("page", 1), request.int("pageSize", PAGE_SIZE), request.userId, users))
            }
            path == "/v1/store/product/search" || path == "/v1/store/product/es_search" -> {
                var found = search(request.param("text").orEmpty())
                request.param("language")?.takeIf { it.isNotEmpty() }?.let { lang -> found = found.filter { it.language == lang } }
                ok(page(sorted(found, request.param("orderField")), request.int("page", 1), request.int("pageSize", PAGE_SIZE), request.userId, users))
            }
            path == "/v1/editor/detail" -> books.firstOrNull { it.authorId == request.long("editorId", -1) }?.let { b ->
                ok(buildJsonObject { put("editorId", b.authorId); put("type", 1); put("name", b.author); put("description", ""); put("picture", ""); put("url", ""); put("lastUpdateTime", b.publishId) })
            } ?: fail(404, "editor not found")
            path == "/v1/publisher/detail" -> books.firstOrNull { it.publisherId == request.long("publisherId", -1) }?.let { b ->
                ok(buildJsonObject { put("publisherId", b.publisherId); put("type", 1); put("name", b.publisherName); put("description", ""); put("picture", ""); put("url", "") })
            } ?: fail(404, "publisher not found")
            path.startsWith("/v1/store/activity/") -> {
                val promotion = path.substringAfterLast('/').toLongOrNull()?.let { id -> promotions.firstOrNull { it.id == id } }
                    ?: return fail(404, "activity not found")
                ok(buildJsonObject {
                    put("activityId", promotion.id); put("activityTitle", promotion.title); put("activitySubTitle", promotion.subTitle)
                    put("description", promotion.description); put("startTime", promotion.startTime); put("endTime", promotion.endTime)
                    put("expired", if (System.currentTimeMillis() > promotion.endTime) 1 else 0)
                    put("products", JsonArray(promotion.productIds.mapNotNull(::book).map { detailJson(it, request.userId, users) }))
                })
            }
            path.startsWith("/v1/store/product/detail/") -> {
                val book = path.substringAfterLast('/').toLongOrNull()?.let(::book) ?: return fail(404, "product not found")
                ok(detailJson(book, request.userId, users))
            }
            path.startsWith("/v1/store/resource/detail/") -> {
                val book = bookByResource(path.substringAfterLast('/')) ?: return fail(404, "resource not found")
                ok(buildJsonObject {
                    put("resourceId", book.resourceId)
                    put("cover", book.cover)
                    put("name", book.title)
                    put("productId", book.productId)
                    put("authors", JsonArray(listOf(authorJson(book.authorId, book.author))))
                    put("trialAvailable", book.trialPercent > 0)
                    put("trialPercent", book.trialPercent)
                    put("allowTts", book.allowTts)
                })
            }
            path.startsWith("/v1/store/resource/files/") -> {
                val book = bookByResource(path.substringAfterLast('/')) ?: return fail(404, "resource not found")
                ok(files.filesJson(book))
            }
            path.startsWith("/v1/store/suggestProducts/") -> {
                val typeKey = path.substringAfterLast('/')
                // "new": the latest published first; "recommend": the books sold below their original price, the largest
                // reduction first; "all": the catalogue's order; no other list is kept.
                val list = when (typeKey) {
                    "new" -> books.sortedByDescending { it.publishId }
                    "recommend" -> books.filter { it.discount < 1f }.sortedBy { it.discount }
                    "all" -> books.toList()
                    else -> emptyList()
                }
                val after = list.filter { it.publishId > request.long("lastPublishId") }
                ok(buildJsonObject {
                    put("market", request.param("market") ?: "zh-Hans")
                    put("publishId", after.maxOfOrNull { it.publishId } ?: request.long("lastPublishId"))
                    put("typeKey", typeKey)
                    put("products", JsonArray(after.map { productJson(it, request.userId, users) }))
                    put("currentPage", 1)
                    put("totalPage", 1)
                })
            }
            path == "/v2/app/widget/containers" -> ok(JsonArray(widgets.filter { it.containerId > request.long("syncKey") && request.param("language").let { l -> l == null || l == "zh-Hans" } }.map { w ->
                buildJsonObject {
                    put("containerId", w.containerId); put("containerKey", w.containerKey); put("containerTitle", w.title)
                    put("homeType", 1); put("status", 1); put("language", "zh-Hans"); put("syncKey", w.containerId)
                    put("displayOrder", w.displayOrder); put("versionId", w.containerId); put("versionCode", 1); put("dataSourceMethod", 1)
                }
            }))
            path == "/v2/app/widget/versions" -> ok(JsonArray(widgets.filter { it.containerId > request.long("syncKey") }.map { w ->
                buildJsonObject {
                    put("versionId", w.containerId); put("containerId", w.containerId); put("syncKey", w.containerId)
                    put("versionCode", 1); put("dataSourceMethod", 1); put("status", 1)
                }
            }))
            path == "/v2/app/widget/details" -> ok(JsonArray(widgets.filter { it.containerId > request.long("syncKey") && request.param("language").let { l -> l == null || l == "zh-Hans" } }.map { w ->
                buildJsonObject {
                    put("detailId", w.containerId); put("versionId", w.containerId); put("containerId", w.containerId)
                    put("displayOrder", 1); put("imgPath", ""); put("market", "zh-Hans"); put("publishId", w.containerId)
                    put("status", 1); put("syncKey", w.containerId); put("widgetTitle", w.title); put("widgetDescription", "")
                    put("widgetViewId", w.containerKey)
                    put("widgetViewParam", buildJsonObject { put("dataSource", w.dataSource); put("typeKey", w.typeKey); put("pageSize", PAGE_SIZE.toString()) }.toString())
                }
            }))
            path == "/v1/store/suggest/keywords" -> ok(JsonArray(keywords.map(::JsonPrimitive)))
            path == "/v1/app/system/param" -> {
                val names = request.param("name").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
                ok(JsonArray(names.mapNotNull { name ->
                    systemParams[name]?.let { value ->
                        buildJsonObject { put("name", name); put("language", request.param("language").orEmpty()); put("value", value) }
                    }
                }))
            }
            path == "/v1/app/help/faqs" -> ok(JsonArray(helpGroups.map { (id, title) ->
                buildJsonObject {
                    put("id", id); put("title", title)
                    put("articles", JsonArray(helpArticles.filter { it.groupId == id }.map(::helpArticleJson)))
                }
            }))
            path == "/v1/app/help/article" -> helpArticles.firstOrNull { it.id == request.long("id") }?.let { ok(helpArticleJson(it)) }
                ?: fail(404, "article not found")
            // The newest published version, if any: the app compares its version code with its own.
            path == "/v1/app/checkversion" -> ok(appRelease?.let { r ->
                buildJsonObject {
                    put("appKey", "android"); put("fileId", r.fileId); put("isUrl", 0); put("status", 1)
                    put("versionCode", r.versionCode); put("versionName", r.versionName); put("versionId", r.versionCode.toLong())
                    put("versionDescription", r.description); put("updateType", r.updateType)
                }
            } ?: JsonNull)
            // The update file's download address (the app's APKDownloadUrlEntity), and the file itself.
            path.startsWith("/v1/app/appdownloadurl/") -> {
                val fileId = path.substringAfterLast('/')
                if (!appFiles.containsKey(fileId)) return fail(404, "file not found")
                ok(buildJsonObject { put("downloadUrl", "$baseUrl/files/app/$fileId"); put("expiredin", 3600) })
            }
            path.startsWith("/files/app/") -> appFiles[path.substringAfterLast('/')]?.let { LocalBackend.file(it, "application/vnd.android.package-archive") }
                ?: fail(404, "file not found", status = 404)
            // A book's web purchase page (the order screen's payment guide): its address, and the page.
            // The page sells the book in the promotions of the user's latest quote of it.
            path == "/v1/store/product/web" -> book(request.long("productId"))?.let { b ->
                val ids = request.userId?.let { users.account(it).quotedActivities[b.productId] }.orEmpty()
                ok(JsonPrimitive("$baseUrl/web/product/${b.productId}" + if (ids.isEmpty()) "" else "?activityIds=" + ids.joinToString(",")))
            }
                ?: fail(404, "product not found")
            path.startsWith("/web/product/") -> path.substringAfterLast('/').toLongOrNull()?.let(::book)?.let { b ->
                val ids = request.param("activityIds").orEmpty().split(',').mapNotNull { it.trim().toLongOrNull() }
                LocalBackend.file("<html><body><h1>${b.title}</h1><p>${price(b, ids)} USD</p></body></html>".toByteArray(), "text/html; charset=utf-8")
            } ?: fail(404, "product not found", status = 404)
            else -> null
        }
    }

    private fun helpArticleJson(a: HelpArticle) = buildJsonObject {
        put("id", a.id); put("title", a.title); put("content", a.content); put("createTime", a.createTime)
    }

    fun search(text: String): List<Book> {
        val query = text.trim()
        if (query.isEmpty()) return books.toList()
        return books.filter { book ->
            book.title.contains(query, ignoreCase = true) || book.author.contains(query, ignoreCase = true) ||
                book.publisherName.contains(query, ignoreCase = true) || book.description.contains(query, ignoreCase = true)
        }
    }

    private fun sorted(list: List<Book>, orderField: String?): List<Book> = when (orderField) {
        "price" -> list.sortedBy { it.price }
        "publishTime", "new" -> list.sortedByDescending { it.publishId }
        else -> list
    }

    private fun page(list: List<Book>, page: Int, pageSize: Int, userId: String?, users: UserData): JsonObject {
        val size = pageSize.coerceAtLeast(1)
        val current = page.coerceAtLeast(1)
        val totalPage = ((list.size + size - 1) / size).coerceAtLeast(1)
        val items = list.drop((current - 1) * size).take(size)
        return buildJsonObject {
            put("currentPage", current)
            put("totalPage", totalPage)
            put("total", list.size)
            put("products", JsonArray(items.map { productJson(it, userId, users) }))
        }
    }

    private fun categoryJson(category: Category) = buildJsonObject {
        put("categoryId", category.id)
        put("parentCategoryId", category.parentId)
        put("categoryName", category.name)
        put("cover", "")
        put("status", 1)
        put("description", category.description)
        put("displayOrder", category.displayOrder)
        put("publishId", category.publishId)
        put("productCount", books.count { it.categoryId == category.id })
    }

    private fun authorJson(id: Long, name: String) = buildJsonObject {
        put("id", id)
        put("authorId", id)
        put("name", name)
    }

    /** A product as the lists give it (the app's ProductEntity). */
    fun productJson(book: Book, userId: String?, users: UserData): JsonObject = buildJsonObject {
        put("productId", book.productId)
        put("productType", 1)
        put("language", book.language)
        put("resourceId", book.resourceId)
        put("purchased", if (userId != null && users.owns(userId, book.productId)) 1 else 0)
        put("status", 1)
        put("purchaseSeparately", 1)
        put("title", book.title)
        put("price", book.price)
        put("originalPrice", book.originalPrice)
        put("priceCNY", book.priceCNY)
        put("discount", book.discount)
        put("currency", "USD")
        put("cover", book.cover)
        put("description", book.description)
        put("lastUpdateTime", book.publishId)
        put("authors", JsonArray(listOf(authorJson(book.authorId, book.author))))
        put("publisher", authorJson(book.publisherId, book.publisherName))
        put("categories", JsonArray(categories.filter { it.id == book.categoryId }.map { authorJson(it.id, it.name) }))
    }

    /** A product's detail (the app's ProductDetailEntity and ProductDetail). */
    private fun detailJson(book: Book, userId: String?, users: UserData): JsonElement = buildJsonObject {
        put("productId", book.productId)
        put("productType", 1)
        put("resourceId", book.resourceId)
        put("title", book.title)
        put("price", book.price)
        put("priceCNY", book.priceCNY)
        put("originalPrice", book.originalPrice)
        put("discount", book.discount)
        put("currency", "USD")
        put("cover", book.cover)
        put("description", book.description)
        put("publisherId", book.publisherId)
        put("publisherName", book.publisherName)
        put("language", book.language)
        put("trialAvailable", book.trialPercent > 0)
        put("trialPercent", book.trialPercent)
        put("allowTts", book.allowTts)
        put("purchased", if (userId != null && users.owns(userId, book.productId)) 1 else 0)
        put("status", 1)
        put("purchaseSeparately", 1)
        put("authors", JsonArray(listOf(authorJson(book.authorId, book.author))))
        put("files", files.filesJson(book))
        // Whether the caller may download a file of the book (BookFiles): the full file once bought, else its trial file.
        put("canDownload", (userId != null && users.owns(userId, book.productId)) || book.trialPercent in 1..99)
        put("relatedProducts", JsonArray(books.filter { it.categoryId == book.categoryId && it !== book }.map { relatedJson(it) }))
        put("toc", contents[book.productId].orEmpty())
        put("subProducts", JsonArray(packages[book.productId].orEmpty().mapNotNull(::book).map { relatedJson(it) }))
        put("activities", JsonArray(promotions.filter { book.productId in it.productIds && isCurrent(it) }.map { activityJson(it, book) }))
        put("inFavorite", if (userId != null && users.isFavorite(userId, book.productId)) 1 else 0)
        put("inShoppingCart", if (userId != null && users.inCart(userId, book.productId)) 1 else 0)
    }

    /** A promotion as a product's detail lists it (the app's ActivityEntity). */
    private fun activityJson(promotion: Promotion, book: Book) = buildJsonObject {
        put("activityId", promotion.id); put("activityTitle", promotion.title); put("activitySubTitle", promotion.subTitle)
        put("productId", book.productId); put("startTime", promotion.startTime); put("endTime", promotion.endTime)
        put("discount", promotion.discount); put("amount", promotionPrice(book, promotion))
        put("amountCNY", Math.round(book.priceCNY * promotion.discount * 100f) / 100f); put("hidden", 0)
    }

    private fun relatedJson(book: Book) = buildJsonObject {
        put("productId", book.productId)
        put("resourceId", book.resourceId)
        put("title", book.title)
        put("price", book.price)
        put("originalPrice", book.originalPrice)
        put("currency", "USD")
        put("cover", book.cover)
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
