package com.pelnetec.talnenia.tools.payment

/** A payment that [PaymentUtilActivity] keeps in its cache under the payment's timeKey. */
class PaymentRecord
