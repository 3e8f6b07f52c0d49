package app.network2

/**
 * The server path provider that the SDK configuration holds (SdkConfig.pathProvider). Nothing
 * reads members from it yet: the hosts come from SdkConfig.apiHost and SdkConfig.authServerHost.
 */
interface ServerResolver
