package app.diagnostics2

/**
 * SSO 信道上报的已解析事件：字段来自诊断消息 `WDSSO ` 前缀之后的 key=value 序列，
 * 经校验后生成。
 */
data class SsoChannelEvent(
    val stage: AccountOperation,
    val direction: LinkDirection,
    val peer: BibleType,
    val action: ResolveMode,
    val result: StepStatus,
    val reason: AuthErrorCode,
    val errno: Int,
    val elapsedMillis: Long,
)
