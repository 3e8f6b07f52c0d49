package app.tts4

import com.pelnetec.talnenia.entity.EphemeraKeyEntity
import com.pelnetec.talnenia.network.TalneNiaApi

/** The backend's Stripe payment calls: the customer's ephemeral key and an order's payment intent. */
class PaymentApi internal constructor(private val api: TalneNiaApi) {

    /** The signed-in customer's ephemeral key, with the Stripe objects it belongs to. */
    suspend fun getEphemeralKey(): EphemeraKeyEntity? = api.getEphemeralKeyEntity()

    /** Creates the payment intent of [orderId] paid by [payMethod]; returns its client secret. */
    suspend fun createPaymentIntent(orderId: String, amount: Float, payMethod: String): String? =
        api.createPaymentIntent(orderId, amount, payMethod)
}
