package core

/** The store's public web host that content links (`https://<host>/<segment>/<id>`) use. */
class LinkConfig(val host: String)
