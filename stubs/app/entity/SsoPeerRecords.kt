// Stand-in for the list of partner apps that single sign-on (SSO) trusts: their packages, signing
// certificates and client ids belong to the outside SSO service and can't be had here, so no
// partner app is known and every package resolves to SsoApp.Unknown.
package app.entity

object SsoPeerRecords {
    val records: List<SsoPeerRecord> = emptyList()
}
