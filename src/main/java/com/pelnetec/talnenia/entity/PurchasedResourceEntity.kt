/*
 * Holds one purchased resource. It is built either by kotlinx serialization or from a UserResource
 * row. The secondary constructor copies the scalar fields. It also decodes the attributes and
 * authors JSON strings into typed lists through ApiHolder.json.
 */
package com.pelnetec.talnenia.entity

import app.api.ApiHolder
import app.library.UserResource
import com.pelnetec.talnenia.entity.resource.ResourceDownloadInfo
import com.pelnetec.talnenia.entity.store.AuthorEntity
import com.pelnetec.talnenia.entity.store.ResourceAttributeEntity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.serializer

@Serializable
class PurchasedResourceEntity() {
    /**
     * Null text fields from the row become "", except cover and name, which may stay null.
     */
    constructor(data: UserResource) : this() {
        resourceId=data.resourceId
        resourceDownloadInfo= ResourceDownloadInfo(resourceId)
        orderId=data.orderId
        resourceTypeId=data.resourceTypeId?:""
        abbrName=data.abbrName?:""
        // A null attributes string leaves attributeList at its null default. A malformed string
        // makes decodeFromString throw, so construction fails.
        data.attributes?.let {
            val json = ApiHolder.json
            attributeList=json.decodeFromString(json.serializersModule.serializer<List<ResourceAttributeEntity>>(), it)
        }
        // A null authors string keeps the empty-list default, not null.
        data.authors?.let {
            val json = ApiHolder.json
            authorList=json.decodeFromString(json.serializersModule.serializer<List<AuthorEntity>>(), it)
        }
        copyright=data.copyright?:""
        cover=data.cover
        description=data.description?:""
        language=data.language?:""
        name= data.name
        status=data.status
        orderDate=data.orderDate
    }
    var resourceId="" //资源编号
    var orderId=0L //订单编号
    var resourceTypeId="" //资源类型Id
    var abbrName="" //简称
    var copyright="" //版权信息
    var cover:String?="" //封面
    var description="" //描述
    var language="" //语言
    var name:String?="" //名称
    var status=0 //状态
    var orderDate=0L //下单时间
    @SerialName("authors")
    var authorList: List<AuthorEntity>? = mutableListOf() //作者列表
    @SerialName("attributes")
    var attributeList: List<ResourceAttributeEntity>?=null //属性列表
    /**
     * Built from resourceId's default "" unless decoding or the UserResource constructor replaces
     * it.
     */
    var resourceDownloadInfo= ResourceDownloadInfo(resourceId)
}
