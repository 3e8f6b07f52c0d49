// Stand-in for the Alipay SDK's environment holder (the SDK itself can't be had here): the app
// sets the gateway environment here before each payment; nothing else reads it.
package f8

object b_2 {
    @JvmField
    var a: a_2 = a_2.ONLINE
}
