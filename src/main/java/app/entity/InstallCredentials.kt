package app.entity

/**
 * 包含安装凭证的结果类
 */
class InstallCredentials(
    val credentialId: String,          // 设备凭证 ID
    val instanceName: String?,
    val instanceId: String?,            // 可为 null
    val targetProduct: SsoApp,         // 目标产品
    val targetInstanceHash: String,    // 目标产品的设备实例哈希
    val sourcePackage: String          // 源包名
)
