package com.pelnetec.talnenia.entity.store

import kotlinx.serialization.Serializable

/** A product's rating summary: the number of ratings, the average and the star shares. */
@Serializable
class RatingEntity {
    var count: Int = 0
    var average: Float = 0f
    var fiveStar: Float = 0f
    var fourStar: Float = 0f
    var threeStar: Float = 0f
}
