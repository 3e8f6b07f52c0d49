/*
 * A serializable class with no properties, so it encodes as an empty JSON object.
 */
package com.pelnetec.talnenia.network

import kotlinx.serialization.Serializable

@Serializable
class EmptyResponse
