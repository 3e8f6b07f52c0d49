/*
 * Serializable record of a nullable resource id and its last-visit time.
 */
package com.pelnetec.talnenia.entity

import kotlinx.serialization.Serializable

@Serializable
class ResourceInfoEntity() {
	var resourceId: String? = ""
	var lastVisitTime: Long = 0
}
