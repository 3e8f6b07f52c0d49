package app.transport

import app.transportapi.PayloadEncoding

/** A payload in its wire form: the encoding and the bytes. */
class EncodedData(val encoding: PayloadEncoding?, val bytes: ByteArray)
