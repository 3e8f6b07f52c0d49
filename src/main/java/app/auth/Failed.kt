package app.auth

/**
 * 失败结果
 * @property errorType 错误类型
 */
data class Failed(val errorType: String) : AuthResult
