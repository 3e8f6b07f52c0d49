package com.pelnetec.talnenia.tools.payment

import java.io.Serializable

/** The payment choice handed to [PaymentUtilActivity] in its "PaymentOption" extra. */
class PaymentOption : Serializable
