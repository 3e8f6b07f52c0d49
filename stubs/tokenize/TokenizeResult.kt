// Stand-in for the PayPal (Braintree) SDK's tokenize results, which are not a served library here. Nothing in
// the app produces a success: no PayPal tokenizer runs, so a browser-switch return can only end unpaid.
package tokenize

/** The outcome of tokenizing a PayPal account after a browser switch. */
sealed interface TokenizeResult

/** A payment method nonce: [paymentMethod]'s id is what the backend is asked to charge. */
class TokenizeSuccess(val paymentMethod: PaymentMethodNonce) : TokenizeResult

/** Tokenizing failed with [error]. */
class TokenizeFailure(val error: Throwable) : TokenizeResult

/** The user canceled. */
object TokenizeCanceled : TokenizeResult

/** A tokenized payment method. */
class PaymentMethodNonce(val id: String)
