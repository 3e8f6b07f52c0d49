// Stand-in for the Alipay SDK's environment choice (the SDK itself can't be had here): which
// Alipay gateway, live or sandbox, payments would go to.
package f8

enum class a_2 {
    ONLINE,
    SANDBOX,
}
