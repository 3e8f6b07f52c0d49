/*
 * Serializable model with one nullable userId, which stays null unless decoded input supplies it.
 */
package com.pelnetec.talnenia.entity

import kotlinx.serialization.Serializable

@Serializable
class RegisterEntity {
    var userId:String?=null
}
