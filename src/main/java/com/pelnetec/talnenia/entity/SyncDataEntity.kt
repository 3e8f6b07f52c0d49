/*
 * Open serializable sync record holding ids, a sync key, type, status and payload strings; the
 * secondary constructor sets only dataId and dataType.
 */
package com.pelnetec.talnenia.entity

import app.constants.DataStatus
import kotlinx.serialization.Serializable

@Serializable
open class SyncDataEntity() {
	var dataId = ""
	var remoteId = ""
	var conflictRemoteId = ""
	var syncKey: Long = 0
	var dataType = ""
	var dataStatus = DataStatus.NORMAL.value
	var operationType = 0
	var data = ""
	var syncData = ""

	constructor(inputDataId: String, inputDataType: String) : this() {
		dataId = inputDataId
		dataType = inputDataType
	}

	/**
	 * Does nothing here; it is open so subclasses can override it.
	 */
	open fun serializeData() {
	}
}
