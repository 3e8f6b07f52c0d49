/*
 * Serializable name, language and value triple, built through a companion factory that accepts
 * nullable inputs.
 */
package com.pelnetec.talnenia.entity

import kotlinx.serialization.Serializable

@Serializable
class SystemParamEntity() {
	var name = ""
	var language = ""
	var value = ""

	companion object {

		/**
		 * Each null argument becomes an empty string, so the non-null fields never receive null.
		 */
		fun mapperSystemParams(name: String?, language: String?, value: String?): SystemParamEntity {
			val systemParamEntity = SystemParamEntity()
			systemParamEntity.name = name ?: ""
			systemParamEntity.language = language ?: ""
			systemParamEntity.value = value ?: ""
			return systemParamEntity
		}
	}
}
