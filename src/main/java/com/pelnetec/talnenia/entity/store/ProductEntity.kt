package com.pelnetec.talnenia.entity.store

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class ProductEntity {
    // 产品 ID
    var productId: Long = 0

    // 产品类型：1为电子书，2为音频
    var productType: Int = 0

    // 产品语言，例如中文为 CHINESE，英文为 ENGLISH 等
    var language: String = ""

    // 产品资源 ID
    var resourceId: String = ""

    // 是否已购买：0为未购买，大于0是过期时间戳
    var purchased: Int = 0

    // 销售状态：
    //      0:就绪 , 售卖；
    //      1:停售 , 原FREE;
    //      2:已售罄;
    //      3:待上架（预售）;
    //      4：已下架；
    //      5：敬请期待
    var status: Int = 0

    // 是否可单独购买：0为可单独购买，1为不可单独购买
    var purchaseSeparately: Int = 0

    // 组合商品包含的书本数（套书列表显示）
    var count: Int = 0

    // 产品标题
    var title: String? = ""

    // 目前售价
    var price: Float = 0f

    // 原价
    var originalPrice: Float = 0f

    // 人民币价格
    var priceCNY: Float = 0f

    // 折扣
    var discount: Float = 0f

    // 货币
    var currency: String = ""

    // 图书封面链接
    var cover: String = ""

    // 产品描述
    @SerialName("description")
    var desc: String = ""

    // 最后更新时间
    var lastUpdateTime: Long = 0

    // 作者信息
    @SerialName("authors")
    var authorList: ArrayList<AuthorEntity>? = null

    // 出版者信息
    @SerialName("publisher")
    var publisherEntity: AuthorEntity? = null

    // 译者信息
    @SerialName("translators")
    var translatorList: ArrayList<AuthorEntity>? = null

    // 分类信息
    @SerialName("categories")
    var categoriesList: ArrayList<AuthorEntity>? = null

    // 活动信息
    @SerialName("activities")
    var activitiesList: ArrayList<ActivityEntity>? = null

    // 评分（搜索结果把第一条评分的值拷到下面四个字段）
    var ratingList: List<RatingEntity>? = null
    var averageRating: Float = 0f
    var fiveStarRating: Float = 0f
    var fourStarRating: Float = 0f
    var threeStarRating: Float = 0f
}
